/*
 * Places a banner ad view on screen at one of four banner positions. The placer first checks
 * whether the ad width fits the position, and removes the banner if it does not. Otherwise a
 * layout spec is built from the position and the placer's safe-area size. The placer's ad
 * container is rebuilt only when the current one is hidden or was built from a different spec. The
 * view is then rotated, attached to the container if it is not already the first child, and marked
 * visible.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import io.bidmachine.plus.BannerPosition
import io.bidmachine.plus.internal.unity.BannerAdPlacer
import io.bidmachine.plus.internal.view.attachAdView

/*
 * Places the ad view into the ad container for the given banner position.
 */

internal class ApplyLayoutLambda(
    private val placer: BannerAdPlacer,
    private val position: BannerPosition,
    private val size: Size,
    private val activity: Activity,
    private val view: View
) {

    suspend operator fun invoke() {
        // When the position cannot hold this width, the banner is removed and nothing below runs.
        if (!placer.fits(position, size.width)) {
            placer.detach()
            return
        }
        val screenSize = placer.safeAreaScreenSize
        val transform = when (position) {
            BannerPosition.HorizontalTop -> PlacementTransform(Point(0, 0), 0, PointF(0f, 0f))
            BannerPosition.HorizontalBottom -> PlacementTransform(
                Point(
                    0,
                    screenSize.height
                ), 0, PointF(0f, 1f)
            )

            // Left rotates by -90 degrees from the origin; right rotates by 90 from the point
            // (screen width, 0).
            BannerPosition.VerticalLeft -> PlacementTransform(Point(0, 0), -90, PointF(0f, 0f))
            BannerPosition.VerticalRight -> PlacementTransform(
                Point(
                    screenSize.width,
                    0
                ), 90, PointF(1f, 0f)
            )
        }
        // Horizontal positions keep the ad size; vertical positions swap
        // width and height for the rotated view.
        val isHorizontal = position == BannerPosition.HorizontalTop || position == BannerPosition.HorizontalBottom
        // For example, a 320x50 ad on VerticalLeft gets a 50x320 container with layout params of
        // 50 by MATCH_PARENT, while on HorizontalTop it gets MATCH_PARENT by 50.
        val containerWidth = if (isHorizontal) size.width else size.height
        val containerHeight = if (isHorizontal) size.height else size.width
        val layoutSpec = ContainerLayoutSpec(
            transform = transform,
            adContainerSize = Size(containerWidth, containerHeight),
            adContainerLayoutParamsSize = Size(
                if (isHorizontal) ViewGroup.LayoutParams.MATCH_PARENT else containerWidth,
                if (isHorizontal) containerHeight else ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // Skip recreating a still-visible container with an unchanged layout.
        val existing = placer.adContainer
        val isContainerShown = existing?.let {
            // The container counts as visible only if it is shown and its global visible rectangle
            // overlaps the display rectangle.
            val isVisible = it.isShown && run {
                val visibleRect = Rect()
                val hasVisibleRect = it.getGlobalVisibleRect(visibleRect)
                val metrics = it.resources.displayMetrics
                hasVisibleRect && Rect.intersects(
                    visibleRect,
                    Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
                )
            }
            // Data class equality compares the transform and both sizes, so any change to them
            // forces a new container.
            isVisible && layoutSpec == placer.appliedSpec
        } ?: false
        if (!isContainerShown) {
            placer.createAdContainer(activity, layoutSpec)
            // The spec is stored so the next call can compare against it.
            placer.appliedSpec = layoutSpec
        }
        view.rotation = transform.rotation.toFloat()

        val container = placer.adContainer
        if (container != null && view is ViewGroup) {
            view.clipChildren = false
            view.clipToPadding = false

            val currentAdView = container.getChildAt(0)
            // The view is attached only when it is not already the first child, so repeated calls
            // do not add it again.
            if (currentAdView != view) {
                container.setBackgroundColor(Color.TRANSPARENT)
                attachAdView(container, view, size, Gravity.CENTER)
            }
        }
        placer.setVisible(view)
    }
}
