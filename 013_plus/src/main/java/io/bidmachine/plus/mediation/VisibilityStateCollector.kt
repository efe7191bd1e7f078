/*
 * Checks whether a lifecycle state is Resumed, and each time it is not, logs a paused message
 * through the tracker's logger.
 */
package io.bidmachine.plus.mediation

internal class VisibilityStateCollector(private val tracker: VisibilityTracker) {

    fun isResumed(state: LifecycleState): Boolean {
        return (state == LifecycleState.Resumed).also { resumed ->
            if (!resumed) {
                tracker.logger.d("VisibilityTracker") { pausedLogMessage() }
            }
        }
    }

    companion object {
        fun pausedLogMessage() = "visibility: event=paused reason=application_background"
    }
}
