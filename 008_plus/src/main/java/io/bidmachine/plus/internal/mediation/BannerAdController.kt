/*
 * Drives one banner placement. load sets the state to Loading and asks the auction for a banner.
 * startCollecting then binds a loaded ad: it creates the reporting session and feeds events from
 * both the local adEvents flow and the ad's adapter into an AdEventCollector. Lifecycle events
 * pass through dispatchEvent, which updates state, runs a side action and notifies the lifecycle
 * dispatcher, in that order. destroy cancels collection and releases the session.
 */
package io.bidmachine.plus.internal.mediation

import android.app.Activity
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.AdData
import io.bidmachine.plus.mediation.AdReporter
import io.bidmachine.plus.mediation.AdStateStore
import io.bidmachine.plus.mediation.AdapterFactory
import io.bidmachine.plus.mediation.AuctionController
import io.bidmachine.plus.mediation.CollectFlowLambda
import io.bidmachine.plus.mediation.MediationDependencies
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.ads.AdInfoMapper
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

internal class BannerAdController(
    private val scope: CoroutineScoped,
    private val logger: TagLogger,
    val placement: String,
    val size: BannerAdSize,
    auction: AdStateStore,
    val ecpmPricer: MediationDependencies,
    private val adapterFactory: AdapterFactory,
    val state: AdStateBinding,
    private val lifecycleDispatcher: LifecycleEventDispatcher,
) : AdLoader {

    /**
     * A replay of one keeps the latest event for a collector that subscribes after it was emitted,
     * such as a Shown sent before the launched collection starts.
     */
    val adEvents = MutableSharedFlow<AdapterEvent>(replay = 1)
    /**
     * The listener is registered during construction so that auction callbacks reach this
     * controller. The store must be an AuctionController or the cast throws.
     */
    val auction = auction.apply {
        (this as AuctionController).listener.set(AdapterListener(this@BannerAdController))
    }
    var currentAd: AdData? = null; private set
    var session: AdReporter? = null; private set
    var collectJob: Job? = null

    override fun load(activity: Activity, trackingId: String) {
        state.set(AdState.Loading)
        logger.d { "load: event=started" }
        (auction as AuctionController).requestAuction(
            AuctionRequest.Banner(activity, 0.0, placement, size),
        )
    }

    suspend fun dispatchLifecycle(event: LifecycleEvent) {
        dispatchEvent(event)
    }

    /**
     * Once the state's intent is Destroyed, nothing happens. Otherwise the state takes the event
     * first, then action runs, then listeners are notified, so the side action sees the updated
     * state.
     */
    suspend fun dispatchEvent(event: LifecycleEvent, action: () -> Unit = {}) {
        if (state.intent.value == AdState.Destroyed) return
        state.set(event)
        action()
        lifecycleDispatcher.dispatch(event)
    }

    /**
     * The eCPM goes to the pricer unconditionally. The RevenuePaid event and the session's
     * impression report then follow the rules of dispatchEvent.
     */
    suspend fun recordRevenue(ad: FilledAd) {
        ecpmPricer.recordImpression(AdType.Banner(size), ad.ecpm)
        dispatchEvent(LifecycleEvent.RevenuePaid(placementAdInfo(ad))) {
            session?.reportImpression(ad)
        }
    }

    fun startCollecting(ad: AdData) {
        // Cancelling the previous job first stops an earlier ad's events from reaching collectors
        // bound to this one.
        collectJob?.cancel()
        currentAd = ad
        session = AdReporter(
            adapterFactory = adapterFactory,
            ad = ad,
            state = state,
        )
        // Clearing the replay cache keeps the previous ad's last event from replaying into the new
        // ad's collector.
        adEvents.resetReplayCache()
        val events = merge(adEvents, AdapterEventStream((ad.adapter as AdapterEventFlow).adEvent))
        // Each event gets a new AdEventCollector bound to the ad captured here, so expiry checks
        // use this ad even if currentAd changes later.
        collectJob = flow(CollectFlowLambda(events, null))
            .onEach { event -> AdEventCollector(this, ad)(event) }
            .launchIn(scope.scope)
    }

    fun destroy() {
        collectJob?.cancel()
        collectJob = null
        session?.destroy()
    }

    private fun placementAdInfo(ad: FilledAd) =
        AdInfoMapper.map(ad, placement)
}
