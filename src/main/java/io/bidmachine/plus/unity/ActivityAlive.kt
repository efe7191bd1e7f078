package io.bidmachine.plus.unity

import android.app.Activity

/**
 * True while the activity is neither destroyed nor finishing.
 */
internal val Activity.isAlive: Boolean
    get() = ActivityUtils.isActivityAlive(this)
