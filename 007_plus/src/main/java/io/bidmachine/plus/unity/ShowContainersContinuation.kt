/*
 * Makes the ad view and both containers visible, then brings the root container to the front and
 * the ad container after it. Because the ad container is raised last, it ends up frontmost among
 * its siblings.
 */
package io.bidmachine.plus.unity

import android.view.View
import io.bidmachine.plus.internal.unity.BannerAdPlacer

class ShowContainersContinuation(
    private val placer: BannerAdPlacer,
    private val view: View,
) {
    fun show() {
        view.visibility = View.VISIBLE
        placer.rootContainer?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
        }
        placer.adContainer?.let {
            it.visibility = View.VISIBLE
            it.bringToFront()
        }
    }
}
