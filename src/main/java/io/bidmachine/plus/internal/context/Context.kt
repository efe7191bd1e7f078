package io.bidmachine.plus.internal.context

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Size
import android.util.TypedValue
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import kotlin.math.roundToInt

/**
 * The activity behind [context], unwrapping context wrappers; null when there is none.
 */
@InternalBidMachineApi
public fun findActivity(context: Context): Activity? {
    var current: Context? = context
    // Activity is itself a ContextWrapper, so it is tested inside the loop. The first base context
    // that is not a wrapper ends the search with null.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/**
 * Converts a size in dp to pixels of [context]'s display.
 */
@InternalBidMachineApi
public fun sizeToPxSize(context: Context, width: Int, height: Int): Size {
    // Each side is rounded to the nearest pixel. For example, 320x50 dp at density 2.75 gives
    // 880x138, since 137.5 rounds up.
    val metrics = context.resources.displayMetrics
    return Size(
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width.toFloat(), metrics).roundToInt(),
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height.toFloat(), metrics).roundToInt()
    )
}
