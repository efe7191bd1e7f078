/*
 * Suspends until a view is either detached or has stayed visible long enough. The attach state
 * arrives as a flow of booleans; while attached, each state is checked by waiting for the
 * ViewSource flow to report visibility and then polling VisibilityTracker until the view has
 * stayed visible for a second. A detach, or a completed visibility wait, ends tracking.
 */
package io.bidmachine.plus.mediation

import android.view.View
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first

internal class ViewVisibilityTracker(
    val source: TagLogger,
    val tracker: ViewSource,
    val visibilityTracker: VisibilityTracker,
) {

    suspend fun track(view: View) {
        source.d { "visibility: event=tracking_started view=$view" }
        // Emits the view's attach state whenever it changes
        val attachFlow = callbackFlow {
            val listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    trySend(true)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    trySend(false)
                }
            }
            view.addOnAttachStateChangeListener(listener)
            // Sends the current state at once, so an already attached view is checked without
            // waiting for a callback.
            trySend(view.isAttachedToWindow)
            awaitClose { view.removeOnAttachStateChangeListener(listener) }
        }
            .conflate()
        // A detached state ends tracking immediately; an attached one ends it only once the view
        // is ready.
        attachFlow.first { viewAttached ->
            if (viewAttached) {
                if (!isViewReady(view)) return@first false
            }
            return@first true
        }
        source.d { "visibility: event=tracked view=$view" }
    }

    suspend fun isViewReady(view: View): Boolean {
        // Each pass waits for a visible signal and then the timed check; a failed check retries
        // only while the view stays attached.
        while (view.isAttachedToWindow) {
            tracker.flow.first { viewVisible -> viewVisible }
            if (waitUntilVisible(view)) return true
        }
        return false
    }

    // Polls every 250 ms; the view counts as visible once it stays visible for 1000 ms
    suspend fun waitUntilVisible(view: View): Boolean {
        // Counter values 0, 250, 500, 750 and 1000 mean five visible checks in a row, about 1000
        // ms apart from first to last.
        var counter = 0L
        while (true) {
            if (!visibilityTracker.track(view)) {
                // Pausing before false keeps the retry loop in isViewReady from spinning.
                delay(250L)
                return false
            }
            if (counter >= 1000L) return true
            delay(250L)
            counter += 250L
        }
    }
}
