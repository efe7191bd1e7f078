/*
 * Turns auction outcomes for one ad owner into lifecycle events. On a fill or an upgrade it points
 * owner.job at the winning adapter's ad events, through a fresh dispatcher and collector, and then
 * posts Loaded or LoadUpgraded on the host scope. A failed adapter posts LoadFailed. owner.job
 * holds the current event subscription, and each fill or upgrade cancels it and replaces it.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.AdEventDispatcher
import io.bidmachine.plus.mediation.AdapterRef
import io.bidmachine.plus.mediation.AuctionListener
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.ads.createAdInfo
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AdapterEventListener(private val owner: AdOwner) : AuctionListener {

    override fun onAdapterStarted(value: FillResult) {
        // Drop the subscription to the previous adapter's events before following the new one.
        owner.job?.cancel()
        val dispatcher = AdEventDispatcher(owner.eventTracker, value, PresentedCheck(owner))
        owner.job = value.adapter.adEvent
            .onEach(AdEventCollector(owner, dispatcher, value))
            .launchIn(owner.host.scope)

        // Loaded is dispatched from a coroutine on the host scope, launched after this adapter's
        // event collection has started.
        owner.host.scope.launch {
            owner.dispatch(LifecycleEvent.Loaded(createAdInfo(value.adData, owner.adFormat)))
        }
    }

    override fun onAdapterLifecycleEvent(value: AdapterRef) {
        owner.host.scope.launch {
            // The first argument is null here, and the error comes from mapping the failed adapter
            // reference.
            owner.dispatch(LifecycleEvent.LoadFailed(null, MediationErrorMapper.toMediationError(value)))
        }
    }

    override fun onAdapterUpgraded(value: FillResult, previous: FillResult) {
        // As with a first fill, the previous adapter's event collection is cancelled before the
        // upgraded adapter is followed.
        owner.job?.cancel()
        val dispatcher = AdEventDispatcher(owner.eventTracker, value, PresentedCheck(owner))
        owner.job = value.adapter.adEvent
            .onEach(AdEventCollector(owner, dispatcher, value))
            .launchIn(owner.host.scope)

        // The upgraded info is built now, on the calling thread, while the previous ad's info is
        // built inside the coroutine.
        val upgraded = createAdInfo(value.adData, owner.adFormat)
        owner.host.scope.launch {
            owner.dispatch(LifecycleEvent.LoadUpgraded(upgraded, createAdInfo(previous.adData, owner.adFormat)))
        }
    }
}
