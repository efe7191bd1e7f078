package io.bidmachine.plus.unity

import android.graphics.Point
import android.graphics.PointF

/**
 * Offset, rotation and pivot for a banner placement.
 */
data class ViewTransform(
    val offset: Point,
    val rotation: Float,
    val pivot: PointF
)
