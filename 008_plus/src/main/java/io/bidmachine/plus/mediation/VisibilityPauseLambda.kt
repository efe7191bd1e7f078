/*
 * Returns true only for the Resumed state; any other state first logs a pause event through the
 * tracker's source.
 */
package io.bidmachine.plus.mediation

fun checkVisibility(viewVisibilityTracker: ViewVisibilityTracker, visibilityState: VisibilityState): Boolean {
    val isResumed = visibilityState == VisibilityState.Resumed
    if (!isResumed) {
        viewVisibilityTracker.source.d {
            "visibility: event=paused reason=application_background"
        }
    }
    return isResumed
}
