/*
 * Turns each FilledAdListener callback from the inner banner into a LifecycleEvent and passes it
 * to the owner's dispatchEvent. That method drops events once the ad is Destroyed, updates the
 * state controller synchronously, then dispatches in the owner's scope. Ad callbacks map the
 * FilledAd to ad info tagged with the owner's adUnitId. Failure callbacks carry no ad info and
 * convert the Throwable through ErrorMapper. A successful load also starts showing the banner.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.mediation.MediationBannerAd.Companion.dispatchEvent
import io.bidmachine.plus.mediation.FilledAdListener
import io.bidmachine.plus.mediation.ads.AdInfoMapper
import io.bidmachine.plus.mediation.ads.FilledAd
import kotlinx.coroutines.launch

/**
 * Bridges [FilledAdListener] callbacks of the inner [io.bidmachine.plus.mediation.BannerAdView]
 * to [LifecycleEvent]s, which [MediationBannerAd] forwards through its
 * [io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher].
 */
internal class BannerAdEventForwarder(
    private val owner: MediationBannerAd,
) : FilledAdListener {

    override fun onAdLoaded(ad: FilledAd) {
        // Show the loaded banner on the owner's IO dispatcher.
        owner.scope.launch(owner.ioDispatcher) { owner.bannerAd?.show() }
        // The show coroutine is only launched here, so Loaded is dispatched without waiting for
        // show() to finish.
        owner.dispatchEvent(LifecycleEvent.Loaded(AdInfoMapper.toAdInfo(ad, owner.adUnitId)))
    }

    override fun onLoadFailed(e: Throwable) {
        owner.dispatchEvent(LifecycleEvent.LoadFailed(null, ErrorMapper.toBidMachineError(e)))
    }

    override fun onAdShown(ad: FilledAd) {
        owner.dispatchEvent(LifecycleEvent.Impression(AdInfoMapper.toAdInfo(ad, owner.adUnitId)))
    }

    override fun onShowFailed(e: Throwable) {
        owner.dispatchEvent(LifecycleEvent.ShowFailed(null, ErrorMapper.toBidMachineError(e)))
    }

    override fun onAdClicked(ad: FilledAd) {
        owner.dispatchEvent(LifecycleEvent.Clicked(AdInfoMapper.toAdInfo(ad, owner.adUnitId)))
    }

    override fun onAdExpired(ad: FilledAd) {
        owner.dispatchEvent(LifecycleEvent.Expired(AdInfoMapper.toAdInfo(ad, owner.adUnitId)))
    }

    override fun onRevenuePaid(ad: FilledAd) {
        owner.dispatchEvent(LifecycleEvent.RevenuePaid(AdInfoMapper.toAdInfo(ad, owner.adUnitId)))
    }

    /**
     * A replacement reports both the old and the new ad in a single LoadUpgraded event.
     */
    override fun onAdReplaced(oldAd: FilledAd, newAd: FilledAd) {
        owner.dispatchEvent(
            LifecycleEvent.LoadUpgraded(
                AdInfoMapper.toAdInfo(oldAd, owner.adUnitId),
                AdInfoMapper.toAdInfo(newAd, owner.adUnitId),
            )
        )
    }
}
