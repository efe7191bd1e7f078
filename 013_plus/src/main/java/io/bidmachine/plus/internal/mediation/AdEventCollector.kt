/*
 * Routes the adapter events of one filled ad into lifecycle events, listener reports and
 * show-state cleanup. onEvent builds a LifecycleEvent from each event's ad and hands it to the
 * MediationAd's dispatchEvent, usually together with a listener reporter. Closing and expiry also
 * change state shared through the controller's DefaultAdController: the showing slot, the current
 * ad, the ready flag and the ad pool.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.AdEventDispatcher
import io.bidmachine.plus.mediation.AdPool
import io.bidmachine.plus.mediation.DefaultAdController
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.toAdInfo

/**
 * Turns the adapter events of a filled ad into lifecycle events and listener callbacks.
 */
internal class AdEventCollector(
    private val controller: MediationAd,
    private val listener: AdEventDispatcher,
    private val ad: FillResult,
) {
    /**
     * Load-stage events are ignored; only show-stage, reward and revenue events produce output.
     */
    suspend fun onEvent(event: AdapterEvent) {
        when (event) {
            is AdapterEvent.LoadFailed,
            is AdapterEvent.NoFill,
            is AdapterEvent.Fill,
                -> Unit
            is AdapterEvent.OnReward -> {
                // The reward travels both in the lifecycle event and in the listener lambda passed
                // as the second argument.
                controller.dispatchEvent(
                    LifecycleEvent.Rewarded(
                        ad = event.ad.toAdInfo(controller.context),
                        reward = event.reward,
                    )
                ) { listener.onReward(event.reward) }
            }
            is AdapterEvent.Clicked ->
                controller.dispatchEvent(LifecycleEvent.Clicked(event.ad.toAdInfo(controller.context)), ClickReporter(listener))
            is AdapterEvent.Closed -> {
                controller.dispatchEvent(LifecycleEvent.Closed(event.ad.toAdInfo(controller.context)), FinishReporter(listener))
                // Cleanup happens after the Closed dispatch call, so the dispatch is made before
                // the showing slot is cleared and the job cancelled.
                clearShowState()
            }
            is AdapterEvent.Shown ->
                controller.dispatchEvent(LifecycleEvent.Impression(event.ad.toAdInfo(controller.context)), ShowReporter(listener))
            is AdapterEvent.PaidRevenue -> {
                // Only a positive eCPM is reported.
                controller.revenueHolder.reportRevenue(controller.adType, event.ad.ecpm)
                controller.dispatchEvent(LifecycleEvent.RevenuePaid(event.ad.toAdInfo(controller.context))) {
                    listener.onPaidRevenue(event.ad)
                }
            }
            is AdapterEvent.ShowFailed -> {
                // ShowFailed carries no ad info; the adapter's cause is translated through
                // MediationErrorMapper.
                controller.dispatchEvent(
                    LifecycleEvent.ShowFailed(
                        ad = null,
                        error = MediationErrorMapper.toMediationError(event.cause),
                    ),
                    ShowFailedReporter(listener)
                )
            }
            is AdapterEvent.Expired -> {
                controller.dispatchEvent(LifecycleEvent.Expired(event.ad.toAdInfo(controller.context)))
                // Expiry reports no listener callback, only the lifecycle event, and then tries to
                // release the ad.
                releaseAd()
            }
        }
    }

    /** Releases the ad that was being shown and cancels the pending job. */
    private fun clearShowState() {
        // Assumes the show controller is a DefaultAdController and its pool an AdPool; other types
        // make these casts throw ClassCastException.
        val showController = controller.showController as DefaultAdController
        val state = showController.state
        val showing = state.showing
        // The slot is cleared before the release, so a second Closed finds showing null, skips the
        // pool and cancels nothing because the job is already null.
        state.showing = null
        if (showing != null) {
            (showController.pool as AdPool).release(showing)
        }
        controller.job?.cancel()
        controller.job = null
    }

    /**
     * Clears the state when the expired ad is still the current one.
     */
    private fun releaseAd() {
        val showController = controller.showController as DefaultAdController
        val state = showController.state
        // Compares with equals against this collector's ad; if another ad has since become
        // current, the expired one is left in place and nothing is released.
        if (state.current.get() != ad) return
        state.current.set(null)
        state.ready = false
        (showController.pool as AdPool).release(ad)
    }
}
