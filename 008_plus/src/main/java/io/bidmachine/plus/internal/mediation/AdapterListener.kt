package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.AdData
import io.bidmachine.plus.mediation.AdapterCallback
import io.bidmachine.plus.mediation.LoadError
import io.bidmachine.plus.mediation.ads.AdInfoMapper

import kotlinx.coroutines.launch

/**
 * The [AdapterCallback] of [owner]: the load results of the adapter are forwarded as
 * `LifecycleEvent.Loaded`/`LoadFailed`/`LoadUpgraded` on the owner's scope.
 *
 * [onLoaded] and [onUpgraded] start collecting the ad's events before dispatching;
 * [onLoadFailed] forwards a `LoadFailed` with `ad = null`.
 */
internal class AdapterListener(
    private val owner: AdLoadController,
) : AdapterCallback {

    override fun onLoaded(ad: AdData) {
        owner.startCollecting(ad)
        // Collection starts synchronously before the launched dispatch, so events emitted right
        // after loading are not missed.
        owner.host.scope.launch { owner.dispatchLifecycle(LifecycleEvent.Loaded(AdInfoMapper.toAdInfo(ad.adapterAd, owner.placement))) }
    }

    override fun onLoadFailed(error: LoadError) {
        // Nothing is collected on failure.
        owner.host.scope.launch {
            owner.dispatchLifecycle(
                LifecycleEvent.LoadFailed(ad = null, error = ErrorMapper.toBidMachineError(error)),
            )
        }
    }

    override fun onUpgraded(ad: AdData, upgraded: AdData) {
        // Collection starts for ad, not upgraded; old is mapped before the launch, new inside it.
        owner.startCollecting(ad)
        val old = AdInfoMapper.toAdInfo(ad.adapterAd, owner.placement)
        owner.host.scope.launch {
            owner.dispatchLifecycle(
                LifecycleEvent.LoadUpgraded(old = old, new = AdInfoMapper.toAdInfo(upgraded.adapterAd, owner.placement)),
            )
        }
    }
}
