/*
 * Exposes a canShow flag and a show method that needs an Activity.
 */
package io.bidmachine.plus.ads

import android.app.Activity

interface FullscreenAdPresenter {
    val canShow: Boolean
    fun show(activity: Activity)
}
