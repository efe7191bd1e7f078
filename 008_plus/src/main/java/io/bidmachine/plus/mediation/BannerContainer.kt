package io.bidmachine.plus.mediation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.context.sizeToPxSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class BannerContainer(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    val requestedSize: BannerAdSize,
    private val presenter: ViewVisibilityTracker
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    /**
     * A [SharedFlow] that emits events when the view is attached to the window.
     */
    private val _attachments: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 1)

    /**
     * A read-only [Flow] that emits events when the view is attached to the window.
     * This is a public-facing API that ensures the [attachments] flow cannot be modified externally.
     */
    val attachments: Flow<Unit> = _attachments.asSharedFlow()

    /**
     * Called when the view is attached to a window.
     *
     * Emits an event to [_attachments] to notify observers that the view has been attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // tryEmit is used because this callback cannot suspend.
        _attachments.tryEmit(Unit)
    }

    suspend fun showAd(
        view: View,
        requestedSize: BannerAdSize
    ) {
        // Only one ad view is shown at a time; any previous one is removed first.
        removeAllViews()

        // The container's own requested size is reconciled with the size passed for this ad, and
        // the result is converted to pixels for the layout params.
        val resolvedSize = this.requestedSize.toLoadedSize(requestedSize)
        val pxSize = context.sizeToPxSize(resolvedSize.width, resolvedSize.height)

        addView(
            view,
            LayoutParams(
                pxSize.width,
                pxSize.height,
                Gravity.CENTER
            )
        )

        // Both the container and the ad view are made visible before tracking starts, so the
        // tracker never begins on a hidden view.
        visibility = VISIBLE
        view.visibility = VISIBLE

        presenter.track(view)
    }

}
