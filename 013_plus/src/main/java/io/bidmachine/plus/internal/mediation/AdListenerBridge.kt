/*
 * Implements AdCallback by turning each callback into a LifecycleEvent and passing it to the
 * owner's dispatchLifecycle. Ads are converted with toAdInfo against the owner's context, and
 * failures carry no ad, only a mapped error.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.AdCallback
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.ads.toAdInfo
import kotlinx.coroutines.launch

/**
 * Bridges a MediationAd's [AdCallback] into the lifecycle stream.
 */
internal class AdListenerBridge(
    private val owner: AdOwner,
) : AdCallback {
    override fun onLoaded(ad: FilledAd) {
        // The launch does not wait, so the Loaded event below may be dispatched before the
        // banner's show runs; with no banner nothing is shown.
        owner.host.scope.launch(owner.dispatcher) { owner.banner?.show() }
        owner.dispatchLifecycle(LifecycleEvent.Loaded(ad.toAdInfo(owner.context)))
    }

    override fun onLoadFailed(e: Throwable) {
        // Load and show failures share one shape: ad is null and the Throwable goes through
        // MediationErrorMapper.
        owner.dispatchLifecycle(
            LifecycleEvent.LoadFailed(
                ad = null,
                error = MediationErrorMapper.toMediationError(e),
            )
        )
    }

    override fun onImpression(ad: FilledAd) {
        owner.dispatchLifecycle(LifecycleEvent.Impression(ad.toAdInfo(owner.context)))
    }

    override fun onShowFailed(e: Throwable) {
        owner.dispatchLifecycle(
            LifecycleEvent.ShowFailed(
                ad = null,
                error = MediationErrorMapper.toMediationError(e),
            )
        )
    }

    override fun onClicked(ad: FilledAd) {
        owner.dispatchLifecycle(LifecycleEvent.Clicked(ad.toAdInfo(owner.context)))
    }

    override fun onExpired(ad: FilledAd) {
        owner.dispatchLifecycle(LifecycleEvent.Expired(ad.toAdInfo(owner.context)))
    }

    override fun onRevenuePaid(ad: FilledAd) {
        owner.dispatchLifecycle(LifecycleEvent.RevenuePaid(ad.toAdInfo(owner.context)))
    }

    /**
     * Both the replaced ad and its upgrade are converted, giving previous and current in a single
     * event.
     */
    override fun onLoadUpgraded(ad: FilledAd, upgradedAd: FilledAd) {
        owner.dispatchLifecycle(
            LifecycleEvent.LoadUpgraded(
                previous = ad.toAdInfo(owner.context),
                current = upgradedAd.toAdInfo(owner.context),
            )
        )
    }
}
