/*
 * Makes sure a root overlay exists for the given activity, waits until it has been laid out, and
 * stores its size as the safe-area screen size. Only then does it run the callback, so any layout
 * step inside the callback reads the updated size.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.util.Size
import io.bidmachine.plus.internal.unity.BannerAdPlacer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class RootContainerSetupContinuation(
    private val placer: BannerAdPlacer,
    private val activity: Activity,
    private val callback: suspend () -> Unit
) {
    suspend fun setup() {
        // The root container is recreated when it is not visible or was built for another
        // activity. If the weak reference has been cleared, that also counts as a different
        // activity.
        if (!placer.rootContainer.isVisibleOnScreen || activity != placer.activityRef.get()) {
            placer.createRootContainer(activity)
        }
        val size = placer.rootContainer?.awaitLayout()
        // If there is no root container, the size is null and the previous safe-area size is kept.
        placer.safeAreaScreenSize = size ?: placer.safeAreaScreenSize
        callback()
    }

    // Resumes with the view's size once it has been laid out.
    private suspend fun UnityOverlayLayout.awaitLayout(): Size? = suspendCancellableCoroutine { cont ->
        if (isLaidOut && !isLayoutRequested) {
            cont.resume(Size(width, height))
            return@suspendCancellableCoroutine
        }
        val listener = LayoutReadyListener(this, cont)
        // If the coroutine is cancelled before layout completes, the cancellation handler removes
        // the listener.
        cont.invokeOnCancellation(LayoutListenerRemover(this, listener))
        viewTreeObserver?.addOnGlobalLayoutListener(listener)
    }
}
