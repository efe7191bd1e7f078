/*
 * Describes an ad candidate that loads from auction parameters, reports its progress on a shared
 * event flow and can be destroyed. Banner variants add a view holder, and interstitial and
 * rewarded variants add fullscreen presenting.
 */
package io.bidmachine.plus.mediation.adapter

import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.mediation.ads.FilledAd

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription

internal interface AdCandidate<T : AdAuctionParams> : AdEventFlow, Destroyable {

    val canShow: Boolean

    fun load(adParams: T)

    fun getAuctionParam(auctionParamsScope: AdAuctionParamSource): Result<Any>

    // Starts loading once subscribed and waits for the first terminal load event; null unless it was a fill.
    suspend fun awaitFill(adParams: T): FilledAd? {
        // Load runs inside onSubscription, so a Fill or LoadFailed emitted by load cannot slip
        // past before first has started collecting.
        return adEvent
            .onSubscription { load(adParams) }
            .first { it is AdEvent.Fill || it is AdEvent.LoadFailed }
            .let { (it as? AdEvent.Fill)?.ad }
    }

    interface Banner<T : AdAuctionParams> : AdCandidate<T> {
        val adView: AdViewHolder?
    }

    interface Interstitial<T : AdAuctionParams> : AdCandidate<T>, FullscreenAdPresenter

    interface Rewarded<T : AdAuctionParams> : AdCandidate<T>, FullscreenAdPresenter
}
