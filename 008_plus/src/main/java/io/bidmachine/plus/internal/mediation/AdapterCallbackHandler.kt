/*
 * Receives load results from a mediation adapter and turns them into lifecycle events on the
 * owning MediationAdController. On a load or upgrade it cancels the owner's previous event job and
 * starts a new one that collects the ad object's adEvent flow into an
 * AdapterEventFlowMediationAdEventHandler, so one ad's events reach the owner at a time. Each
 * lifecycle event is emitted from a coroutine launched in the owner's scope, so the callbacks
 * return without waiting for it.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdData
import io.bidmachine.plus.mediation.AdReporter
import io.bidmachine.plus.mediation.AdapterCallback
import io.bidmachine.plus.mediation.LoadError
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.ads.toBidMachineAdInfo
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class AdapterCallbackHandler(
    private val owner: MediationAdController,
) : AdapterCallback {

    override fun onLoaded(adData: AdData) {
        // Only the events of the current ad are forwarded
        owner.eventJob?.cancel()

        val eventHandler = AdapterEventFlowMediationAdEventHandler(
            owner = owner,
            eventDispatcher = AdReporter(
                dispatcher = owner.eventDispatcher,
                adData = adData,
                adInfoProvider = owner.adInfoProvider,
            ),
            adData = adData,
        )
        // The cast needs the loaded ad object to implement AdapterEventFlow; any other type throws
        // ClassCastException here.
        val adEvent = (adData.adObject as AdapterEventFlow).adEvent
        // The job is stored on the owner so the next load or upgrade can cancel this collection.
        owner.eventJob = flow { emitAll(adEvent) }
            .onEach(eventHandler)
            .launchIn(owner.coroutineScope.scope)

        owner.coroutineScope.scope.launch {
            LifecycleEvent.Loaded(
                adInfo = adData.adInfo.toBidMachineAdInfo(owner.adapter),
            ).also { owner.emit(it) }
        }
    }

    /**
     * A failure leaves eventJob alone, so events of an earlier loaded ad keep being collected.
     */
    override fun onLoadFailed(loadError: LoadError) {
        owner.coroutineScope.scope.launch {
            LifecycleEvent.LoadFailed(
                null,
                loadError.toBidMachineError()
            ).also { owner.emit(it) }
        }
    }

    override fun onUpgraded(
        previousAd: AdData,
        upgradedAd: AdData
    ) {
        // After an upgrade, event collection and its AdReporter are rebuilt around previousAd, not
        // upgradedAd.
        owner.eventJob?.cancel()

        val eventHandler = AdapterEventFlowMediationAdEventHandler(
            owner = owner,
            eventDispatcher = AdReporter(
                dispatcher = owner.eventDispatcher,
                adData = previousAd,
                adInfoProvider = owner.adInfoProvider,
            ),
            adData = previousAd,
        )
        val adEvent = (previousAd.adObject as AdapterEventFlow).adEvent
        owner.eventJob = flow { emitAll(adEvent) }
            .onEach(eventHandler)
            .launchIn(owner.coroutineScope.scope)

        // previousAd's info is converted before the launch, while upgradedAd's info is converted
        // inside the coroutine.
        val previousAdInfo = previousAd.adInfo.toBidMachineAdInfo(owner.adapter)
        owner.coroutineScope.scope.launch {
            LifecycleEvent.LoadUpgraded(
                previousAdInfo = previousAdInfo,
                upgradeAdInfo = upgradedAd.adInfo.toBidMachineAdInfo(owner.adapter),
            ).also { owner.emit(it) }
        }
    }
}
