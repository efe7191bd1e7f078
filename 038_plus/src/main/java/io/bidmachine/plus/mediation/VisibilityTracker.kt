package io.bidmachine.plus.mediation

import android.view.View
import android.view.ViewTreeObserver
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.log.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fires the callback once a view has stayed continuously visible for visibilityConfig.timeThresholdMs,
 * polling every 100 ms.
 */
internal class VisibilityTracker(
    private val logger: Logger,
    private val visibilityConfig: VisibilityParams,
    private val listener: Listener,
    scoped: DefaultCoroutineScoped,
) {

    private val scope = scoped.scope

    private val attached = AtomicBoolean(false)
    private val stopped = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)

    /**
     * Returning true lets the draw proceed; every pre-draw only nudges a check, and scheduleCheck
     * ignores it while a job is running.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        scheduleCheck()
        true
    }

    private val attachStateListener by lazy {
        ViewDetachListener(this)
    }

    private var job: Job? = null
    private var view: View? = null
    private var callback: (() -> Unit)? = null

    internal fun startTracking(view: View, callback: () -> Unit) {
        // The compareAndSet makes a second start a no-op until stopTracking resets attached; a
        // stopped tracker never restarts.
        if (stopped.get() || !attached.compareAndSet(false, true)) {
            return
        }
        this.callback = callback
        this.view = view

        logger.d(TAG) { "Start tracking - $view" }

        view.addOnAttachStateChangeListener(attachStateListener)
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)

        scheduleCheck()
    }

    fun stopTracking() {
        logger.d(TAG) { "Stop tracking - $view" }

        view?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        view?.removeOnAttachStateChangeListener(attachStateListener)
        job?.cancel()
        job = null

        view = null
        callback = null
        attached.set(false)
    }

    private fun scheduleCheck() {
        if (paused.get()) {
            return
        }

        // Keeps a single polling loop alive, so frequent pre-draw calls do not stack coroutines.
        if (job?.isActive == true) {
            return
        }

        job?.cancel()
        job = scope.launch {
            try {
                var firstVisibleMs = 0L

                while (true) {
                    view?.let { view ->
                        if (listener.isVisible(view)) {
                            // Zero marks "not currently visible"; any hidden poll resets it, so
                            // the duration must be uninterrupted. Example: visible at 0 and 400
                            // ms, hidden at 500, visible again restarts the count.
                            if (firstVisibleMs == 0L) {
                                firstVisibleMs = System.currentTimeMillis()
                            }
                            val visibleFor =
                                (System.currentTimeMillis() - firstVisibleMs).coerceAtLeast(0L)
                            if (visibleFor >= visibilityConfig.timeThresholdMs) {
                                logger.d(TAG) {
                                    "Tracking complete - view visible ${visibilityConfig.timeThresholdMs}ms"
                                }
                                callback?.invoke()
                                // Stopping after the callback removes the listeners and clears
                                // callback, so it fires only once per startTracking.
                                stopTracking()
                                return@launch
                            }
                        } else {
                            firstVisibleMs = 0L
                        }
                    } ?: return@launch

                    delay(100L)
                }
            } catch (_: CancellationException) {
                // no-op
            }
        }
    }

    private companion object {

        private const val TAG = "VisibilityTracker"
    }
}
