/*
 * Bridges the auction loader's callbacks to the MediationAdLoader. Each fill or upgrade replaces
 * the loader's eventJob with a collector of the winning ad's adapter event flow, launched in the
 * loader's scope. Each collected adapter event is mapped to a LifecycleEvent and passed to
 * loader.dispatchEvent, which drops it once the state intent is Destroyed. Closed and Expired
 * events also update the AuctionController's slots and candidates. eventJob is shared with the
 * loader, whose destroy also cancels it.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.AuctionController
import io.bidmachine.plus.mediation.EventListener
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.MediationException
import io.bidmachine.plus.mediation.MediationKeys
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.ads.AdInfoMapper
import io.bidmachine.plus.mediation.saveEcpm
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

// Registered with the auction loader. Forwards fills, upgrades and failures to
// the loader and turns the filled ad's adapter events into lifecycle events.
//  - onEvent     : subscribes to the filled ad's events and reports Loaded.
//  - onResult    : reports a failed load.
//  - onEventPair : subscribes to the first ad's events and reports LoadUpgraded.
internal class AdapterCallbacks(
    private val loader: MediationAdLoader,
) : EventListener {

    override fun onEvent(ad: FillResult) {
        // Only one ad's events are forwarded at a time: cancelling the previous collector stops a
        // replaced ad from still dispatching clicks, closes or revenue through this loader.
        loader.eventJob?.cancel()
        // The filled ad object must implement AdapterEventFlow, or the cast throws a
        // ClassCastException here and Loaded is never dispatched.
        loader.eventJob = (ad.ad as AdapterEventFlow).adEvent
            .onEach { event ->
                when (event) {
                    is AdapterEvent.Fill -> Unit
                    // NoFill carries no cause, so a new MediationException with no arguments is
                    // mapped to the reported error.
                    AdapterEvent.NoFill -> loader.dispatchEvent(LifecycleEvent.LoadFailed(null, ErrorMapper.toBidMachineError(MediationException())))
                    is AdapterEvent.Clicked -> loader.dispatchEvent(LifecycleEvent.Clicked(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))
                    is AdapterEvent.OnReward -> loader.dispatchEvent(
                        LifecycleEvent.Rewarded(
                            AdInfoMapper.toAdInfo(event.ad, loader.placementId),
                            event.reward,
                        )
                    )
                    is AdapterEvent.Closed -> {
                        loader.dispatchEvent(LifecycleEvent.Closed(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))
                        // The closed ad is taken out of the slot and also out of the candidates
                        // when one was stored; an empty slot leaves the candidates untouched.
                        val auctionLoader = loader.adapter as AuctionController
                        val slots = auctionLoader.slots
                        val removed = slots.result
                        slots.result = null
                        if (removed != null) {
                            auctionLoader.candidates.remove(removed)
                        }

                        // Closed is the last event forwarded for this ad: the collector cancels
                        // its own job, and clearing eventJob leaves a later fill with nothing to
                        // cancel.
                        loader.eventJob?.cancel()
                        loader.eventJob = null
                    }
                    is AdapterEvent.Shown -> loader.dispatchEvent(LifecycleEvent.Impression(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))
                    is AdapterEvent.PaidRevenue -> {
                        // The second argument is null, so the key depends only on the ad type and
                        // every revenue event of this loader writes to the same key.
                        val key = MediationKeys.formatKey(loader.adType, null)

                        // The eCPM of the ad that reported revenue is saved, which is not always
                        // the ad this callback subscribed to.
                        // Skipped by the runner when the eCPM is not positive.
                        loader.adapterRunner.saveEcpm(key, event.ad.ecpm)

                        loader.dispatchEvent(LifecycleEvent.RevenuePaid(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))

                    }
                    is AdapterEvent.ShowFailed -> loader.dispatchEvent(LifecycleEvent.ShowFailed(null, ErrorMapper.toBidMachineError(event.cause)))
                    is AdapterEvent.LoadFailed -> loader.dispatchEvent(LifecycleEvent.LoadFailed(null, ErrorMapper.toBidMachineError(event.cause)))
                    is AdapterEvent.Expired -> {
                        loader.dispatchEvent(LifecycleEvent.Expired(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))

                        val auctionLoader = loader.adapter as AuctionController
                        val slots = auctionLoader.slots
                        // The slot is cleared only while it still holds the ad this collector
                        // subscribed to. For example, if the slot already holds another result,
                        // only Expired is dispatched and the slot and candidates stay as they are;
                        // on a match the slot is also marked not completed.
                        if (slots.resultRef.get() == ad) {
                            slots.resultRef.set(null)
                            slots.completed = false
                            auctionLoader.candidates.remove(ad)
                        }
                    }
                }
            }
            .launchIn(loader.scoped.scope)


        // dispatchEvent suspends, so Loaded is sent from a coroutine in the loader's scope instead
        // of from this non-suspending callback.
        loader.scoped.scope.launch {
            loader.dispatchEvent(
                event = LifecycleEvent.Loaded(AdInfoMapper.toAdInfo(ad.filledAd, loader.placementId)),
            )
        }
    }

    /**
     * Reported as LoadFailed with no ad info; eventJob is left alone, so a collector started for
     * an earlier ad keeps running.
     */
    override fun onResult(error: MediationException) {
        loader.scoped.scope.launch {
            loader.dispatchEvent(LifecycleEvent.LoadFailed(null, ErrorMapper.toBidMachineError(error)))
        }
    }


    /**
     * Handled like onEvent, branch for branch, but only ad is subscribed to; oldAd only describes
     * the replaced ad in LoadUpgraded. A change to one event branch has to be made in both
     * methods.
     */
    override fun onEventPair(ad: FillResult, oldAd: FillResult) {
        loader.eventJob?.cancel()
        loader.eventJob = (ad.ad as AdapterEventFlow).adEvent
            .onEach { event ->
                when (event) {
                    is AdapterEvent.Fill -> Unit
                    AdapterEvent.NoFill -> loader.dispatchEvent(LifecycleEvent.LoadFailed(null, ErrorMapper.toBidMachineError(MediationException())))
                    is AdapterEvent.Clicked -> loader.dispatchEvent(LifecycleEvent.Clicked(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))
                    is AdapterEvent.OnReward -> loader.dispatchEvent(
                        LifecycleEvent.Rewarded(
                            AdInfoMapper.toAdInfo(event.ad, loader.placementId),
                            event.reward,
                        )
                    )
                    is AdapterEvent.Closed -> {
                        loader.dispatchEvent(LifecycleEvent.Closed(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))
                        val auctionLoader = loader.adapter as AuctionController
                        val slots = auctionLoader.slots
                        val removed = slots.result
                        slots.result = null
                        if (removed != null) {
                            auctionLoader.candidates.remove(removed)
                        }

                        loader.eventJob?.cancel()
                        loader.eventJob = null
                    }
                    is AdapterEvent.Shown -> loader.dispatchEvent(LifecycleEvent.Impression(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))
                    is AdapterEvent.PaidRevenue -> {
                        val key = MediationKeys.formatKey(loader.adType, null)

                        // Skipped by the runner when the eCPM is not positive.
                        loader.adapterRunner.saveEcpm(key, event.ad.ecpm)

                        loader.dispatchEvent(LifecycleEvent.RevenuePaid(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))
                    }
                    is AdapterEvent.ShowFailed -> loader.dispatchEvent(LifecycleEvent.ShowFailed(null, ErrorMapper.toBidMachineError(event.cause)))
                    is AdapterEvent.LoadFailed -> loader.dispatchEvent(LifecycleEvent.LoadFailed(null, ErrorMapper.toBidMachineError(event.cause)))
                    is AdapterEvent.Expired -> {
                        loader.dispatchEvent(LifecycleEvent.Expired(AdInfoMapper.toAdInfo(event.ad, loader.placementId)))

                        val auctionLoader = loader.adapter as AuctionController
                        val slots = auctionLoader.slots
                        if (slots.resultRef.get() == ad) {
                            slots.resultRef.set(null)
                            slots.completed = false
                            auctionLoader.candidates.remove(ad)
                        }
                    }
                }
            }
            .launchIn(loader.scoped.scope)


        // The replaced ad's info is mapped now, before the coroutine runs, while the new ad's info
        // is mapped inside the coroutine.
        val oldAdInfo = AdInfoMapper.toAdInfo(oldAd.filledAd, loader.placementId)
        loader.scoped.scope.launch {
            loader.dispatchEvent(
                event = LifecycleEvent.LoadUpgraded(
                    oldAdInfo,
                    AdInfoMapper.toAdInfo(ad.filledAd, loader.placementId),
                ),
            )
        }
    }

}
