/*
 * Ensures a live root container exists for the activity, stores its laid-out size as the placer's
 * safe-area size, then runs the callback. If the root is not yet laid out, the coroutine suspends
 * with a RootLayoutListener registered for global layout, and cancellation is handled by
 * CancelRootLayout.
 */
package io.bidmachine.plus.unity

import android.app.Activity
import android.graphics.Rect
import android.util.Size
import android.view.View
import io.bidmachine.plus.internal.unity.BannerAdPlacer
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class AwaitRootSizeLambda(
    private val placer: BannerAdPlacer,
    private val activity: Activity,
    private val callback: suspend () -> Unit
) {

    suspend operator fun invoke() {
        // Reuse the root container only if it is shown, on screen and
        // belongs to the same activity.
        val existingRoot = placer.rootContainer
        val rootIsLive = existingRoot?.let {
            it.isShown && run {
                val visibleRect = Rect()
                val hasVisibleRect = it.getGlobalVisibleRect(visibleRect)
                val metrics = it.resources.displayMetrics
                hasVisibleRect && Rect.intersects(
                    visibleRect,
                    Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
                )
            } && activity == placer.activityRef.get()
        } ?: false

        // A root that is hidden, off screen, or tied to a different activity is recreated.
        if (!rootIsLive) {
            placer.createRootContainer(activity)
        }

        // Use the root container's laid-out size, falling back to the
        // current safe area size.
        placer.safeAreaScreenSize = placer.rootContainer
            ?.let { awaitRootSize(it) ?: placer.safeAreaScreenSize }
            ?: placer.safeAreaScreenSize
        // The callback runs after the safe-area size is updated, so it sees the new value.
        callback()
    }

    private suspend fun awaitRootSize(root: View): Size? = suspendCancellableCoroutine { continuation ->
        if (root.isLaidOut && !root.isLayoutRequested) {
            continuation.resume(Size(root.width, root.height))
            return@suspendCancellableCoroutine
        }
        val listener = RootLayoutListener(root, continuation)
        continuation.invokeOnCancellation(CancelRootLayout(root, listener))
        root.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    }
}
