/*
 * Places a banner view along one screen edge. It checks that the banner fits, builds a transform
 * and sizes from the position and the stored safe-area size, and rebuilds the ad container only
 * when needed. It then rotates the view, attaches it and hands it to the placer to be shown. It
 * reads safeAreaScreenSize, which the root container setup stores after layout, so that setup has
 * to run first.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.bidmachine.plus.BannerPosition
import io.bidmachine.plus.internal.unity.BannerAdPlacer
import io.bidmachine.plus.internal.view.attachAdView

class LayoutAdContinuation(
    private val placer: BannerAdPlacer,
    private val position: BannerPosition,
    private val size: Size,
    private val activity: Activity,
    private val view: View,
) {
    suspend fun layout() {
        // If the banner's width does not fit at this position, the placer detaches it and nothing
        // else runs.
        if (!placer.fits(position, size.width)) {
            placer.detach()
            return
        }

        val screen = placer.safeAreaScreenSize
        // Each transform holds an anchor point, a rotation in degrees and a pivot fraction. For
        // example, HorizontalBottom on a 1080x2000 safe area anchors at (0, 2000) with pivot (0,
        // 1).
        val transform = when (position) {
            BannerPosition.HorizontalTop ->
                AdTransform(Point(0, 0), 0, PointF(0f, 0f))

            BannerPosition.HorizontalBottom ->
                AdTransform(Point(0, screen.height), 0, PointF(0f, 1f))

            BannerPosition.VerticalLeft ->
                AdTransform(Point(0, 0), -90, PointF(0f, 0f))

            BannerPosition.VerticalRight ->
                AdTransform(Point(screen.width, 0), 90, PointF(1f, 0f))
        }
        val isHorizontal = position == BannerPosition.HorizontalTop || position == BannerPosition.HorizontalBottom

        // For vertical positions, width and height are swapped. A 320x50 banner at VerticalLeft
        // gets an adSize of 50x320 and a container that is 50 wide with MATCH_PARENT height.
        val adSize = when {
            isHorizontal -> Size(size.width, size.height)
            else -> Size(size.height, size.width)
        }
        // The container stretches along the edge the banner is attached to.
        val containerSize = Size(
            if (isHorizontal) FrameLayout.LayoutParams.MATCH_PARENT else size.height,
            if (isHorizontal) size.height else FrameLayout.LayoutParams.MATCH_PARENT
        )
        val spec  = AdLayoutSpec(transform, adSize, containerSize)

        // The container is rebuilt only when it is off screen or the spec differs from the last
        // one applied. Recording appliedSpec right after makes the next call compare against this
        // spec, so repeated layouts with the same spec reuse the container.
        val specChanged = !placer.adContainer.isVisibleOnScreen || spec != placer.appliedSpec
        if (specChanged) {
            placer.createAdContainer(activity, spec)
            placer.appliedSpec = spec
        }

        view.rotation = spec.transform.rotation.toFloat()
        // Clipping is turned off on a ViewGroup ad view so that its children may draw past its
        // bounds.
        placer.adContainer?.let { container ->
            (view as? ViewGroup)?.also { ad ->
                ad.clipChildren = false
                ad.clipToPadding = false
                // The view is attached only when it is not already the container's first child, so
                // repeated layouts do not add it again.
                if (container.getChildAt(0) != view) {
                    container.setBackgroundColor(Color.TRANSPARENT)
                    container.attachAdView(view, size, Gravity.CENTER)
                }
            }
        }
        // Visibility is handed to the placer last, after the container and view are in place.
        placer.setVisible(view)
    }
}
