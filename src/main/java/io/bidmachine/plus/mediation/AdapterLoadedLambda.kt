/*
 * Completes a banner load with the winning fill: it applies the fill, moves event collection to
 * the new ad, marks the auction Filled, then notifies the listener.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class AdapterLoadedLambda(private val owner: BannerAdView, private val adapter: FillResult) {
    fun invoke() {
        owner.applyWinner(adapter)
        // Stops the earlier ad's event collection so that only the winner's events are handled.
        owner.job?.cancel()
        owner.job = adapter.ad.adEvent.onEach { AdEventHandler(owner, adapter).handle(it) }.launchIn(owner.scope)
        owner.state.value = AuctionState.Filled
        owner.listener.onAdLoaded(adapter.filledAd)
    }
}
