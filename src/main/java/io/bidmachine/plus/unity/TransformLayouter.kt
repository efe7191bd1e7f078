package io.bidmachine.plus.unity

import android.util.Size
import android.widget.FrameLayout

/**
 * Moves an ad container to its place in the overlay.
 */
internal object TransformLayouter {

    /**
     * Puts the container's pivot point, a fraction of [size], at the transform's offset:
     * translation = offset - pivot x size. Rotation is left to the banner inside.
     */
    @JvmStatic
    fun applyTransform(container: FrameLayout, transform: ViewTransform, size: Size) {
        // E.g. offset x 100, pivot x 0.5, width 320: translationX = 100 - 0.5 × 320 = -60.
        container.translationX = transform.offset.x - transform.pivot.x * size.width
        container.translationY = transform.offset.y - transform.pivot.y * size.height
    }
}
