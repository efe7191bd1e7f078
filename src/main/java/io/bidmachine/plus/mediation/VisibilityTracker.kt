/*
 * Decides whether a view counts as visible and fires a callback after it has stayed visible long
 * enough. startTracking registers a pre-draw listener and an attach-state listener, and each
 * pre-draw pass or start schedules at most one polling coroutine. That coroutine asks
 * listener.isVisible every 100 ms and measures continuous visible time, and a hidden poll resets
 * the timer. Reaching the threshold invokes the callback and then stopTracking, which unregisters
 * the listeners and clears state so tracking can start again. The companion holds a standalone
 * visibility test built from window checks, an 85% area rule, the content layout and sibling
 * overlaps.
 */
package io.bidmachine.plus.mediation

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.log.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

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

    /**
     * Guards against a double start: startTracking proceeds only when this flips from false to
     * true, and stopTracking sets it back to false.
     */
    private val attached = AtomicBoolean(false)
    private val stopped = AtomicBoolean(false)
    private val paused = AtomicBoolean(false)

    /**
     * Every pre-draw pass tries to schedule a check; returning true lets the draw go ahead.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        scheduleCheck()
        true
    }

    /**
     * Lazy creation gives one instance, so the listener that is added is the same one later
     * removed.
     */
    private val attachStateListener by lazy {
        ViewDetachListener(this)
    }

    private var job: Job? = null
    /**
     * Set by startTracking and cleared by stopTracking; the polling loop reads view on each pass
     * and ends once it is null.
     */
    private var view: View? = null
    private var callback: (() -> Unit)? = null

    internal fun startTracking(view: View, callback: () -> Unit) {
        // While stopped, or when already tracking, this returns early; the compare-and-set makes
        // the second of two concurrent starts a no-op.
        if (stopped.get() || !attached.compareAndSet(false, true)) {
            return
        }
        // Callback and view are stored before the listeners and the first check, so the first poll
        // already sees them.
        this.callback = callback
        this.view = view

        logger.d(TAG) { "Start tracking - $view" }

        view.addOnAttachStateChangeListener(attachStateListener)
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)

        // Starts polling at once rather than waiting for the next draw.
        scheduleCheck()
    }

    fun stopTracking() {
        logger.d(TAG) { "Stop tracking - $view" }

        // Each step tolerates a null view or job, so calling this twice, or before startTracking,
        // only logs and resets.
        view?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        view?.removeOnAttachStateChangeListener(attachStateListener)
        // When called from the polling job itself, this cancels that job, which then returns right
        // after.
        job?.cancel()
        job = null

        view = null
        callback = null
        // Clearing attached lets a later startTracking begin again.
        attached.set(false)
    }

    private fun scheduleCheck() {
        // While paused, no new polling job starts; a job already running keeps polling.
        if (paused.get()) {
            return
        }

        // An active job is already polling, so repeated pre-draw passes don't start a second loop.
        if (job?.isActive == true) {
            return
        }

        job?.cancel()
        job = scope.launch {
            try {
                // Zero means not currently visible; the timer starts on the first visible poll.
                var firstVisibleMs = 0L

                // With timeThresholdMs 1000, a view that stays visible fires on the poll where
                // elapsed reaches 1000, about the eleventh poll; one hidden poll in between resets
                // elapsed to zero.
                while (true) {
                    // A null view means tracking was stopped, and the Elvis below ends the
                    // coroutine.
                    view?.let { view ->
                        if (listener.isVisible(view)) {
                            if (firstVisibleMs == 0L) {
                                firstVisibleMs = System.currentTimeMillis()
                            }
                            val visibleFor =
                                (System.currentTimeMillis() - firstVisibleMs).coerceAtLeast(0L)
                            if (visibleFor >= visibilityConfig.timeThresholdMs) {
                                logger.d(TAG) {
                                    "Tracking complete - view visible ${visibilityConfig.timeThresholdMs}ms"
                                }
                                // The callback is read before stopTracking, because stopTracking
                                // nulls it.
                                callback?.invoke()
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

    companion object {

        private const val TAG = "VisibilityTracker"

        /**
         * Runs the window-level checks, then the area and content-layout checks, and keeps the
         * first failure. Overlap reporting runs only when all of these pass, and it only logs, so
         * it never changes the result.
         */
        fun isViewVisible(view: View?, config: VisibilityParams, logger: Logger): Boolean {
            if (view == null) return false
            val rect = Rect()
            var error: String? = when {
                // getGlobalVisibleRect also fills rect, which the later area and overlap checks
                // reuse.
                !view.getGlobalVisibleRect(rect) -> "global visibility verification failed"
                !view.isShown -> "view visibility verification failed"
                view.alpha == 0.0f -> "view transparent verification failed"
                // A window without focus fails even when the view is drawn.
                !view.hasWindowFocus() -> "window focus verification failed"
                else -> null
            }

            if (error == null) {
                error = findVisibilityFailure(view, rect, config)
            }

            if (error == null) {
                reportOverlappingViews(view, rect, logger)
            }

            if (error != null) {
                logger.d("VisibilityTracker") { buildNotTrackedMessage(error, view) }
            }

            return error == null
        }

        fun findVisibilityFailure(view: View, rect: Rect, config: VisibilityParams): String? {
            val totalArea = (view.width * view.height).toFloat()
            // A zero-sized view fails here before the division below.
            if (totalArea == 0.0f) return "view size verification failed"

            val threshold = 0.85f
            // For a 100x200 view whose visible rect is 100x160, 16000 / 20000 = 0.8, which is
            // below 0.85 and fails.
            val visiblePercent = (rect.width() * rect.height()) / totalArea
            if (visiblePercent < threshold) {
                return "ad view not completely visible ($visiblePercent / $threshold)"
            }

            var contentLayout: View? = view.parent as? View
            // Climbs ancestors until the one with the android.R.id.content id.
            while (contentLayout != null && contentLayout.id != android.R.id.content) {
                // A non-View or null parent reached before the content layout ends the walk.
                contentLayout = contentLayout.parent as? View
            }
            if (contentLayout == null) return "activity content layout not found"

            val contentVisibleRect = Rect()
            contentLayout.getGlobalVisibleRect(contentVisibleRect)

            // The view's visible rect must intersect the content layout's visible rect.
            return if (!Rect.intersects(rect, contentVisibleRect)) {
                "ad view is out of current window"
            } else {
                null
            }
        }

        fun reportOverlappingViews(view: View, rect: Rect, logger: Logger) {
            // parent is the ancestor whose later siblings are checked at the current level.
            var parent: View = view
            val root = view.rootView as? ViewGroup
            var viewParent: ViewGroup? = parent.parent as? ViewGroup
            var count = 0
            var coverage: String? = null

            // Walks up the hierarchy, checking the visible siblings drawn above the current view at each level.
            while (viewParent != null && coverage == null) {
                val group: ViewGroup = viewParent
                // Only children at higher indexes than parent, which draw later in default order,
                // are treated as possible overlaps.
                val overlappingViews = (group.indexOfChild(parent) + 1 until group.childCount)
                    .map { group.getChildAt(it) as View }
                    .filter { it.visibility == View.VISIBLE }
                    .mapNotNull { overlappingView ->
                        val location = IntArray(2)
                        overlappingView.getLocationInWindow(location)
                        val windowRect = Rect(
                            location[0],
                            location[1],
                            overlappingView.width + location[0],
                            overlappingView.height + location[1]
                        )
                        if (Rect.intersects(rect, windowRect)) {
                            // For a 100x100 rect and a sibling covering a 30x50 corner, the
                            // overlap is 1500 and the uncovered share is (10000 - 1500) / 10000 =
                            // 0.85.
                            val totalArea = rect.width() * rect.height()
                            // Share of the ad rect that stays uncovered by this view.
                            val visibleSquare = if (totalArea == 0) {
                                // A zero-area rect counts as fully covered.
                                0.0f
                            } else {
                                val overlapWidth = max(0, min(rect.right, windowRect.right) - max(rect.left, windowRect.left))
                                val overlapHeight = max(0, min(rect.bottom, windowRect.bottom) - max(rect.top, windowRect.top))
                                (totalArea - overlapHeight * overlapWidth).toFloat() / totalArea
                            }
                            overlappingView to visibleSquare
                        } else {
                            null
                        }
                    }

                overlappingViews.forEach { (overlappingView, visibleSquare) ->
                    logger.d("VisibilityTracker") {
                        buildOverlapMessage(overlappingView, visibleSquare, 0.85f)
                    }
                }

                // Adds the overlaps at this level that still leave at least 85% uncovered; the
                // count carries across levels.
                count += overlappingViews.filter { it.second >= 0.85f }.size
                // One sibling leaving less than 85% uncovered ends the walk with another view;
                // otherwise three minor overlaps across all levels end it with too many views.
                coverage = when {
                    overlappingViews.any { it.second < 0.85f } -> "another view"
                    count >= 3 -> "too many views"
                    else -> null
                }

                // Without coverage, the next level checks the group's own later siblings; the walk
                // stops at the root view.
                if (coverage == null && group != root) {
                    parent = group
                    viewParent = group.parent as ViewGroup
                } else {
                    viewParent = null
                }
            }

            // Coverage is only logged, naming the ancestor at which it was found.
            if (coverage != null) {
                logger.d("VisibilityTracker") { buildCoveredMessage(coverage, parent) }
            }
        }

        /**
         * Each message starts with event=not_tracked, so all visibility failures share one
         * searchable prefix.
         */
        fun buildNotTrackedMessage(reason: String, view: View?) =
            "visibility: event=not_tracked reason=$reason view=$view"

        fun buildCoveredMessage(reason: String, view: View?) =
            "visibility: event=not_tracked reason=covered coverage=$reason view=$view"

        fun buildOverlapMessage(view: View?, visiblePercent: Float, threshold: Float) =
            "visibility: event=not_tracked reason=overlapped view=$view visiblePercent=$visiblePercent threshold=$threshold"
    }
}
