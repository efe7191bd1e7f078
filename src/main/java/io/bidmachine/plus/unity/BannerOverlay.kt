package io.bidmachine.plus.unity

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.bidmachine.plus.internal.view.attachAdView
import java.lang.ref.WeakReference

/**
 * Internal helper that manages an overlay [FrameLayout] on top of the activity's content.
 *
 * It hosts the ad view and the banner, applies the correct layout spec, and keeps track of
 * the host [Activity] for safe re-attachment logic.
 */
internal class BannerOverlay {

    var adView: BannerView? = null
    var container: FrameLayout? = null
    var activityRef: WeakReference<Activity?> = WeakReference(null)
    private var layoutSpec: ContainerLayoutSpec? = null

    /**
     * Attaches the UI tree and positions it according to [layoutSpec].
     *
     * This method reuses the existing container if it is still visible and the layout spec
     * is unchanged; otherwise it rebuilds the container.
     */
    fun attachAd(activity: Activity, layoutSpec: ContainerLayoutSpec, banner: View, sizePx: Size) {
        val existingFrameLayout = container


        // Reuse the container while it is visible on screen and the layout spec is unchanged
        val canReuseExistingContainer = existingFrameLayout?.let { existingFrameLayout ->
            val isVisible = existingFrameLayout.isShown && Rect().let { visibleRect ->
                existingFrameLayout.getGlobalVisibleRect(visibleRect)
                    && Rect.intersects(visibleRect, Rect(0, 0, existingFrameLayout.resources.displayMetrics.widthPixels, existingFrameLayout.resources.displayMetrics.heightPixels))
            }

            // A changed layout spec forces a rebuild even when the container is still visible.
            isVisible && layoutSpec == this.layoutSpec
        } == true

        if (!canReuseExistingContainer) {
            // Clear the old container, if any, and build a new one for the current spec
            existingFrameLayout?.removeAllViews()
            val newFrameLayout = FrameLayout(activity).also {
                // The container's transform and size come from the spec before any child is
                // attached.
                TransformLayouter.applyTransform(it, layoutSpec.transform, layoutSpec.adContainerSize)
            }
            container = newFrameLayout

            with(adView) {
                this?.attachAdView(newFrameLayout, layoutSpec.adContainerLayoutParamsSize)
            }

            this.layoutSpec = layoutSpec
        }

        // Apply the rotation of the calculated transform to the banner view.
        banner.rotation = layoutSpec.transform.rotation

        container?.let { frameLayout ->
            // Let the banner draw its children outside its own bounds, which matters once it is rotated.
            (banner as? ViewGroup)?.apply {
                // Children of a rotated banner would otherwise be clipped to its unrotated bounds.
                clipChildren = false
                clipToPadding = false

                // Identity check avoids attaching the same banner twice when the container is
                // reused.
                if (frameLayout.getChildAt(0) !== banner) {
                    frameLayout.setBackgroundColor(Color.TRANSPARENT)
                    frameLayout.attachAdView(banner, sizePx, Gravity.CENTER)
                }
            }
        }

        // Ensure that each component becomes visible.
        banner.visibility = View.VISIBLE
        adView?.visibility = View.VISIBLE
        // Brought to the front so the overlay sits above the activity's other content views.
        adView?.bringToFront()
        container?.visibility = View.VISIBLE
        container?.bringToFront()
    }

    /**
     * Clears only the ad container's contents (adView remains attached).
     *
     * This does NOT remove adView from parent. Only the ad itself is removed.
     */
    fun clearContainer() {
        container?.apply {
            // iterate over all direct children
            for (i in 0 until childCount) {
                // Rotation is reset because the same banner view may be attached later with a
                // different transform.
                getChildAt(i).rotation = 0f // reset rotation for each child
            }
            removeAllViews() // remove all views after resetting rotation
        }
        // Dropping the reference makes the next attachAd always build a fresh container.
        container = null
    }
}
