/*
 * Turns each adapter event for one banner ad into lifecycle work on the owning BannerAdController:
 * shown, clicked, impression, show-failure and expiry events become lifecycle events or reports,
 * and the rest are ignored. Each lifecycle event goes through the owner's dispatchEvent, so the
 * owner's Destroyed check and state update come before any side action.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.mediation.AdData
import io.bidmachine.plus.mediation.AuctionController
import io.bidmachine.plus.mediation.ShowEvent
import io.bidmachine.plus.mediation.ShowParams
import io.bidmachine.plus.mediation.ads.AdInfoMapper
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.adapter.AdapterEvent

internal class AdEventCollector(
    private val owner: BannerAdController,
    private val ad: AdData,
) {

    suspend operator fun invoke(event: AdapterEvent) {
        when (event) {
            // These events need no handling here and fall through as no-ops.
            AdapterEvent.Load,
            is AdapterEvent.Loaded,
            is AdapterEvent.LoadFailed,
            is AdapterEvent.Rewarded,
            is AdapterEvent.Closed,
            AdapterEvent.NoFill,
            AdapterEvent.Destroyed -> Unit
            is AdapterEvent.Shown -> owner.dispatchEvent(
                LifecycleEvent.Impression(placementAdInfo(event.ad)),
            ) {
                // This runs inside dispatchEvent after the state takes the Impression event, so
                // the show is reported only while the controller is not destroyed. With no
                // session, nothing is reported.
                owner.session?.let { session ->
                    session.report(
                        ShowEvent(ShowParams(session.ad.isPreload, session.ad.ecpmLevel)),
                    )
                }
            }

            is AdapterEvent.Clicked -> {
                // A click becomes a lifecycle event only when a session exists and says it is
                // clickable. A null session counts as not clickable.
                if (owner.session?.isClickable == true) {
                    owner.dispatchLifecycle(
                        LifecycleEvent.Clicked(placementAdInfo(event.ad)),
                    )
                }
            }

            is AdapterEvent.Impression -> {
                owner.recordRevenue(event.ad)
            }

            is AdapterEvent.ShowFailed -> owner.dispatchEvent(
                LifecycleEvent.ShowFailed(null, ErrorMapper.toBidMachineError(event.cause)),
            ) {
                // This flags the session's show as failed after the state has taken the ShowFailed
                // event. It is skipped when there is no session or the controller is destroyed.
                owner.session?.showFailed?.set(true)
            }

            is AdapterEvent.Expired -> {
                // Expired is dispatched only when the auction's expire returns true for the ad
                // this collector was built with, not the ad carried by the event.
                if ((owner.auction as AuctionController).expire(ad)) {
                    owner.dispatchLifecycle(
                        LifecycleEvent.Expired(placementAdInfo(event.ad)),
                    )
                }
            }
        }
    }

    private fun placementAdInfo(ad: FilledAd) =
        AdInfoMapper.map(ad, owner.placement)
}
