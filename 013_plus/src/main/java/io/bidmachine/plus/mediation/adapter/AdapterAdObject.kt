package io.bidmachine.plus.mediation.adapter

import android.view.View

import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.mediation.ads.FilledAd

/**
 * Ad object returned by an adapter for one format, loaded with params of type T and reporting
 * through adEvent.
 */
interface AdapterAdObject<T : AdAuctionParams> : AdapterEventFlow, AdWinLossNotifier, Destroyable {

    val canShow: Boolean

    fun load(adParams: T)

    fun getAuctionParam(auctionParamsScope: AdAuctionParamSource): Result<T>

    /**
     * Returns null for NoFill, Expired, the code 103 load failure, and for any other load failure
     * too, since the failure is dropped by getOrNull.
     */
    suspend fun awaitFill(adParams: T): FilledAd? {
        return AdapterFillWaiter.awaitFill(this, adParams).getOrNull()
    }

    interface Interstitial<T : AdAuctionParams> : AdapterAdObject<T>, FullscreenAdPresenter
    interface Rewarded<T : AdAuctionParams> : AdapterAdObject<T>, FullscreenAdPresenter
    interface Banner<T : AdAuctionParams> : AdapterAdObject<T> {
        val view: View?
    }
}
