package io.bidmachine.plus.mediation

import android.view.View
import android.view.ViewTreeObserver
import io.bidmachine.plus.log.Logger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first

class VisibilityTracker(
    private val logger: Logger,
    val source: VisibilitySource,
) {

    private val state = VisibilityState()

    /** Resolves once the view is visible; returns false when the view is not attached to a window. */
    suspend fun awaitAttached(view: View): Boolean {
        while (true) {
            if (!view.isAttachedToWindow) return false
            // Wait for the next attach signal, then re-check visibility after a delay.
            (source as AttachmentSource).attached.first { it != null }
            if (checkVisibleAfterDelay(view)) return true
        }
    }

    suspend fun track(view: View) {
        logger.d(TAG) { trackingStartedMessage(view) }
        // Suspends with no timeout until a visibility check passes; only cancellation ends it
        // otherwise.
        callbackFlow<Unit> {
            // Signals on every draw pass of the view's tree.
            val listener = ViewTreeObserver.OnPreDrawListener {
                trySend(Unit)
                true
            }
            view.viewTreeObserver.addOnPreDrawListener(listener)
            // Sends an initial signal so the first check runs without waiting for a draw pass.
            trySend(Unit)
            awaitClose { view.viewTreeObserver.removeOnPreDrawListener(listener) }
        }.conflate().first { checkVisibleAfterDelay(view) }
        logger.d(TAG) { trackedMessage(view) }
    }

    private suspend fun checkVisibleAfterDelay(view: View): Boolean {
        if (!VisibilityChecker.isVisible(view, state, logger)) {
            // Short pause after a failed check throttles retries to about one every 100 ms.
            delay(100)
            return false
        }
        // Confirm visibility again after a short delay.
        delay(250)
        return VisibilityChecker.isVisible(view, state, logger)
    }

    private companion object {
        private const val TAG = "VisibilityTracker"

        fun trackingStartedMessage(view: View): String {
            return "visibility: event=tracking_started view=$view"
        }

        fun trackedMessage(view: View): String {
            return "visibility: event=tracked view=$view"
        }
    }
}
