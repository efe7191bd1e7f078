/*
 * Drives one banner placement through a BannerMediator. The init block registers a callback
 * wrapper on the mediator, and load sets the state to Loading and sends a banner auction request.
 * attachAd binds a filled slot entry: it builds that entry's show controller and collects its
 * adapter events in the provided scope. Every event passes through dispatchEvent, which sets the
 * state controller, runs an optional hook, then notifies the lifecycle dispatcher. PaidRevenue is
 * held while no impression is marked sent, and trackImpressionIfShowing flushes it.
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
import io.bidmachine.plus.mediation.AdDependencies
import io.bidmachine.plus.mediation.AdInstanceFactory
import io.bidmachine.plus.mediation.AdMediator
import io.bidmachine.plus.mediation.AdShowController
import io.bidmachine.plus.mediation.AdSlotEntry
import io.bidmachine.plus.mediation.BannerMediator
import io.bidmachine.plus.mediation.RevenueUpdateTask
import io.bidmachine.plus.mediation.ShowEvent
import io.bidmachine.plus.mediation.ShowRequest2
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.ads.AdDataMapper
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

/**
 * Loads banner ads through the mediation layer and forwards the events of the
 * attached adapter as lifecycle events.
 */
internal class BannerAdLoader(
    private val scopeProvider: CoroutineScoped,
    private val logger: TagLogger,
    private val placementId: String,
    private val adSize: BannerAdSize,
    private val mediationAdapter: AdMediator,
    private val revenueTracker: AdDependencies,
    private val adInstanceFactory: AdInstanceFactory,
    private val stateController: StateControllerImpl,
    private val lifecycleDispatcher: LifecycleEventDispatcher
) : AdLoader {

    /**
     * Collector of the attached entry's adapter events; attachAd and destroy cancel it.
     */
    private var job: Job? = null
    private var currentAd: AdSlotEntry? = null
    private var adShowController: AdShowController? = null

    // Revenue that arrived before the impression; reported once the impression is sent
    private var pendingRevenueAd: FilledAd? = null

    /**
     * Reset by attachAd and set by trackImpressionIfShowing; it decides whether PaidRevenue is
     * tracked now or held in pendingRevenueAd.
     */
    private var impressionSent = false

    /**
     * The cast requires the mediator to be a BannerMediator; any other AdMediator throws
     * ClassCastException during construction.
     */
    init {
        (mediationAdapter as BannerMediator).loaderCallback.set(
            BannerLoaderCallback(this)
        )
    }

    override fun load(activity: Activity, lineItemId: String) {
        stateController.set(AdState.Loading)
        logger.d { "load: event=started" }
        (mediationAdapter as BannerMediator).load(
            AuctionRequest.Banner(
                context = activity,
                timeoutSec = 0.0,
                id = placementId,
                sizes = adSize
            )
        )
    }

    /**
     * Returns early when no entry is attached or the state intent is not Showing. The show request
     * for the controller's slot entry is built inside the hook, so it runs after the state update
     * and before lifecycle listeners hear of the Impression.
     */
    suspend fun trackImpressionIfShowing() {
        val ad = currentAd ?: return
        if (stateController.intent.value != AdState.Showing) return
        // Set before the suspending dispatch, so PaidRevenue events collected meanwhile are
        // tracked instead of held.
        impressionSent = true
        dispatchEvent(LifecycleEvent.Impression(AdDataMapper.toAdData(ad.ad, placementId))) {
            adShowController?.let { controller ->
                val entry = controller.slotEntry
                controller.show(ShowRequest2(ShowEvent(entry.id, entry.request)))
            }
        }
        pendingRevenueAd?.let { revenueAd ->
            trackRevenue(revenueAd)
        }
    }

    /**
     * Stops event collection and destroys the show controller, but currentAd and the controller
     * reference stay set.
     */
    fun destroy() {
        job?.cancel()
        job = null
        adShowController?.destroy()
    }

    private suspend fun dispatchLifecycle(action: LifecycleEvent) =
        dispatchEvent(action) {}

    private suspend fun dispatchEvent(action: LifecycleEvent, afterDispatch: () -> Unit) {
        // Once Destroyed, nothing changes: no state update, no hook such as show or recordRevenue,
        // and no dispatch.
        if (stateController.intent.value == AdState.Destroyed) return
        stateController.set(action)
        afterDispatch()
        lifecycleDispatcher.dispatch(action)
    }

    private fun forwardRevenue(filledAd: FilledAd) {
        adShowController?.recordRevenue(filledAd)
    }

    private suspend fun trackRevenue(filledAd: FilledAd) {
        // Cleared first so a held revenue event is not tracked a second time.
        pendingRevenueAd = null
        val adType = AdType.Banner(adSize)
        val ecpm = filledAd.ecpm
        // An ecpm of NaN, infinity, 0 or -1.5 skips the revenue update task, but RevenuePaid is
        // still dispatched below.
        if (ecpm.isFinite() && ecpm > 0) {
            withContext(revenueTracker.dispatcher) {
                RevenueUpdateTask(revenueTracker, adType, ecpm).invoke()
            }
        }
        val data = AdDataMapper.toAdData(filledAd, placementId)
        dispatchEvent(LifecycleEvent.RevenuePaid(data)) {
            forwardRevenue(filledAd)
        }
    }

    /**
     * The previous collector is cancelled first so events from an earlier entry cannot update
     * state for the new one.
     */
    fun attachAd(entry: AdSlotEntry) {
        job?.cancel()
        currentAd = entry
        adShowController = AdShowController(adInstanceFactory, entry, stateController)
        impressionSent = false
        pendingRevenueAd = null

        job = (entry.adapterFlow as AdapterEventFlow).adEvent.onEach {
            when (it) {
                is AdapterEvent.Fill -> Unit
                is AdapterEvent.LoadFailed -> Unit
                AdapterEvent.NoFill -> Unit
                is AdapterEvent.OnReward -> Unit

                is AdapterEvent.Expired -> {
                    val mediator = mediationAdapter as BannerMediator
                    // Expiry of an entry that is no longer the slot's current one is ignored. For
                    // the current entry, the slot is cleared and deactivated, and the expiration
                    // handler runs before Expired is dispatched.
                    if (mediator.adSlot.currentEntry.get() != entry) return@onEach
                    mediator.adSlot.currentEntry.set(null)
                    mediator.adSlot.isActive = false
                    mediator.expirationHandler.onAdExpired(entry)
                    dispatchLifecycle(
                        LifecycleEvent.Expired(AdDataMapper.toAdData(it.ad, placementId))
                    )
                }

                is AdapterEvent.Clicked -> {
                    val ctrl = adShowController ?: return@onEach
                    // Clicks are dispatched only while the show controller reports ready.
                    if (!ctrl.isReady()) return@onEach
                    dispatchLifecycle(
                        LifecycleEvent.Clicked(AdDataMapper.toAdData(it.ad, placementId))
                    )
                }

                is AdapterEvent.Closed -> Unit
                is AdapterEvent.Shown -> Unit

                is AdapterEvent.PaidRevenue -> {
                    // Only one held event is kept. Two PaidRevenue events before the impression
                    // leave just the second one to be tracked.
                    if (!impressionSent) {
                        pendingRevenueAd = it.ad
                        return@onEach
                    }
                    trackRevenue(it.ad)
                }

                is AdapterEvent.ShowFailed -> {
                    val error = BidMachineErrorMapper.toBidMachineError(it.cause)
                    // Dispatched without ad data; the hook marks the controller as displayed.
                    dispatchEvent(LifecycleEvent.ShowFailed(adData = null, error = error)) {
                        adShowController?.displayed?.set(true)
                    }
                }
            }
        }.launchIn(scopeProvider.scope)
    }
}
