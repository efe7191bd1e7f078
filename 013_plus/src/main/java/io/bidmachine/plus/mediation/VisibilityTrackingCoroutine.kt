/*
 * Runs one visibility check for a tracker. It suspends until the lifecycle state is Resumed, then
 * needs the view visible at two checks 250 ms apart before it fires onVisible and stops tracking.
 * Any failed check cancels the current check job and schedules a new one, 100 ms later when it is
 * the first check that failed.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

internal class VisibilityTrackingCoroutine(private val tracker: VisibilityTracker) {

    suspend fun run() {
        val collector = VisibilityStateCollector(tracker)
        tracker.visibilityConfig.state.first { state -> collector.isResumed(state) }
        if (!ViewVisibilityChecker.isVisible(tracker.trackedView, tracker.visibilityReporter, tracker.logger)) {
            delay(100L)
            tracker.checkJob?.cancel()
            tracker.scheduleVisibilityCheck()
            return
        }
        delay(250L)
        if (ViewVisibilityChecker.isVisible(tracker.trackedView, tracker.visibilityReporter, tracker.logger)) {
            // compareAndSet lets onVisible fire at most once even if several runs reach this
            // point, while stopTracking runs in either case.
            if (tracker.paused.compareAndSet(false, true)) {
                tracker.logger.d("VisibilityTracker") { trackedLogMessage(tracker) }
                tracker.released.set(true)
                tracker.onVisible?.invoke()
            }
            tracker.stopTracking()
            return
        }
        tracker.checkJob?.cancel()
        tracker.scheduleVisibilityCheck()
    }

    companion object {
        private fun trackedLogMessage(tracker: VisibilityTracker) =
            "visibility: event=tracked view=" + tracker.trackedView
    }
}
