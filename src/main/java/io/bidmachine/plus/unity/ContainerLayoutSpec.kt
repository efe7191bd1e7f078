package io.bidmachine.plus.unity

import android.util.Size

/**
 * Equality of this data class decides whether BannerOverlay can reuse its container, so every
 * field takes part in that check.
 */
internal data class ContainerLayoutSpec(
    /** Transformations applied to the ad container for correct positioning and rotation. */
    val transform: ViewTransform,
    /** Adjusted size of the ad container (after rotation and transformation). */
    val adContainerSize: Size,
    /** Final LayoutParams size to use for the ad container before any rotation. */
    val adContainerLayoutParamsSize: Size
)
