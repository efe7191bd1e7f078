/*
 * Hosts a single banner view. Each attach to a window emits a signal on attachments. attachView
 * swaps in a new child, centered at its own layout size or else the banner's pixel size, then
 * suspends until the visibility tracker reports it as seen.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.context.sizeToPxSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class BannerContainerView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    val size: BannerAdSize,
    private val visibilityTracker: VisibilityTracker,
) : FrameLayout(context, attrs, defStyle) {

    private val pixelSize: Size = context.sizeToPxSize(size.width, size.height)

    /**
     * extraBufferCapacity of 1 lets tryEmit return without suspending. With no subscriber the
     * signal is dropped, not replayed.
     */
    private val attachmentSignals = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val attachments: Flow<Unit> = attachmentSignals.asSharedFlow()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachmentSignals.tryEmit(Unit)
    }

    suspend fun attachView(view: View) {
        // Clears any earlier child, so the container holds at most one ad view.
        removeAllViews()
        // Inherit dimensions from the adapter's view, falling back to the banner's pixel size
        // when the view has no layout params.
        addView(
            view,
            LayoutParams(
                view.layoutParams?.width ?: pixelSize.width,
                view.layoutParams?.height ?: pixelSize.height,
                Gravity.CENTER
            )
        )
        visibility = VISIBLE
        view.visibility = VISIBLE
        // Suspends until the view has been tracked as visible.
        visibilityTracker.track(view)
    }
}
