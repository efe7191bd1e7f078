/*
 * Performs one visibility check for the host tracker after the app state reaches Resumed: the view
 * must pass ViewabilityRules twice, 250 ms apart. Either failure cancels the host job and
 * reschedules a check; success invokes the callback at most once and then stops tracking.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

internal class VisibilityPollingJob(
    private val host: VisibilityTracker,
) {

    suspend fun run() {
        // Wait until the application is resumed.
        (host.config as AppStateTracker).stateFlow.first { state ->
            val isAppInForeground = state == VisibilityState.Resumed

            if (!isAppInForeground) {
                host.logger.d("VisibilityTracker") { "Paused. Application in background." }
            }

            isAppInForeground
        }

        val isViewable = ViewabilityRules.isViewable(host.view, host.listener, host.logger)
        if (!isViewable) {
            delay(100)
            host.job?.cancel()
            host.scheduleCheck()
            return
        }


        delay(250)
        val stillViewable = ViewabilityRules.isViewable(host.view, host.listener, host.logger)
        if (!stillViewable) {
            host.job?.cancel()
            host.scheduleCheck()
            return
        }

        // Only the caller whose compareAndSet flips paused from false to true invokes the
        // callback, so it cannot fire twice.
        if (host.paused.compareAndSet(false, true)) {
            host.logger.d("VisibilityTracker") { "Tracked - ${host.view}" }
            host.stopped.set(true)
            host.callback?.invoke()
        }

        host.stopTracking()
    }
}
