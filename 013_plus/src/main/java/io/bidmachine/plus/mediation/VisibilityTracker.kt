/*
 * Runs visibility checks for one view at a time. startTracking registers attach and pre-draw
 * listeners and starts a check. Each pre-draw pass asks for another check, but
 * scheduleVisibilityCheck keeps at most one check job active and launches none while paused.
 * Checks run as VisibilityTrackingCoroutine and attach events go to AttachStateListener, both
 * given this tracker. stopTracking removes both listeners, cancels the job and clears the state,
 * which allows tracking to start again.
 */
package io.bidmachine.plus.mediation

import android.view.View
import android.view.ViewTreeObserver
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.log.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VisibilityTracker(
    val logger: Logger,
    val visibilityConfig: MediationHook,
    val visibilityReporter: VisibilityParams,
    scoped: DefaultCoroutineScoped
) {
    private val scope = scoped.scope
    /**
     * Set by startTracking and cleared by stopTracking, so only one session is active.
     */
    private val tracking = AtomicBoolean(false)
    /**
     * Once set, startTracking returns without doing anything.
     */
    val released = AtomicBoolean(false)
    val paused = AtomicBoolean(false)
    /**
     * Kept as one instance so stopTracking can remove the same listener.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener { onPreDraw() }
    private val attachListener by lazy { createAttachListener() }

    var checkJob: Job? = null
    var trackedView: View? = null
    var onVisible: (() -> Unit)? = null

    fun startTracking(
        view: View,
        onVisible: () -> Unit
    ) {
        // compareAndSet makes a second call return early while a session is active, even from
        // another thread.
        if (released.get() || !tracking.compareAndSet(false, true)) {
            return
        }
        this.onVisible = onVisible
        trackedView = view
        logger.d(TAG) { trackingStartedMessage(view) }
        view.addOnAttachStateChangeListener(attachListener)
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        // Starts a check at once instead of waiting for the next draw pass.
        scheduleVisibilityCheck()
    }

    fun stopTracking() {
        logger.d(TAG) { trackingStoppedMessage() }
        // The ?. calls skip view cleanup when no view is tracked, so repeated calls do no harm.
        trackedView?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        trackedView?.removeOnAttachStateChangeListener(attachListener)
        checkJob?.cancel()
        checkJob = null
        trackedView = null
        onVisible = null
        // Reset last so that startTracking can begin a new session.
        tracking.set(false)
    }

    fun scheduleVisibilityCheck() {
        if (paused.get() || checkJob?.isActive == true) {
            return
        }
        // Only reached when the previous job is null or finished.
        checkJob?.cancel()
        checkJob = scope.launch {
            VisibilityTrackingCoroutine(this@VisibilityTracker).run()
        }
    }

    private fun onPreDraw(): Boolean {
        scheduleVisibilityCheck()
        // Returning true lets the draw pass proceed.
        return true
    }

    private fun createAttachListener(): View.OnAttachStateChangeListener =
        AttachStateListener(this)

    private fun trackingStartedMessage(view: View): String {
        return "visibility: event=tracking_started view=$view"
    }

    private fun trackingStoppedMessage(): String {
        return "visibility: event=tracking_stopped view=$trackedView"
    }

    private companion object {
        const val TAG = "VisibilityTracker"
    }
}
