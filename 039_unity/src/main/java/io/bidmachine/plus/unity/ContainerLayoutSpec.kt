/*
 * These are the layout inputs compared to decide whether to rebuild the ad container.
 */
package io.bidmachine.plus.unity

import android.util.Size

data class ContainerLayoutSpec(
    val transform: PlacementTransform,
    val adContainerSize: Size,
    val adContainerLayoutParamsSize: Size
)
