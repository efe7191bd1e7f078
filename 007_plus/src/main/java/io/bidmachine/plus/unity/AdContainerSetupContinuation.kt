/*
 * Replaces the placer's ad container with a new FrameLayout that is sized and positioned from the
 * spec, then attaches it to the placer's root container.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.widget.FrameLayout
import io.bidmachine.plus.internal.unity.BannerAdPlacer
import io.bidmachine.plus.internal.view.attachAdView

class AdContainerSetupContinuation(
    private val placer: BannerAdPlacer,
    private val activity: Activity,
    private val spec: AdLayoutSpec,
) {
    fun setup() {
        // Emptying the old container frees the ad view from its parent, so the view can later be
        // added to the new container.
        placer.adContainer?.removeAllViews()
        val container = FrameLayout(activity)
        AdContainerLayouts.applyLayout(container, spec.transform, spec.adSize)
        placer.adContainer = container
        // If there is no root container, the new container is still stored on the placer but is
        // not attached to anything.
        placer.adContainer?.let { container ->
            placer.rootContainer?.attachAdView(container, spec.containerSize)
        }
    }
}
