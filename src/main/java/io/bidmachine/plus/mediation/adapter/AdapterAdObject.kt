package io.bidmachine.plus.mediation.adapter

import android.view.View

import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.mediation.ads.FilledAd

/**
 * Ad object returned by an adapter for one format, loaded with the params it built and reporting
 * through adEvent.
 */
interface AdapterAdObject : AdapterEventFlow, AdWinLossNotifier, Destroyable {

    val canShow: Boolean

    fun load(adParams: AdAuctionParams)

    fun getAuctionParam(auctionParamsScope: AdAuctionParamSource): Result<AdAuctionParams>

    /**
     * Returns null for NoFill, Expired, the code 103 load failure, and for any other load failure
     * too, since the failure is dropped by getOrNull.
     */
    suspend fun awaitFill(adParams: AdAuctionParams): FilledAd? {
        return AdapterFillWaiter.awaitFill(this, adParams).getOrNull()
    }

    interface Interstitial : AdapterAdObject, FullscreenAdPresenter
    interface Rewarded : AdapterAdObject, FullscreenAdPresenter
    interface Banner : AdapterAdObject {
        val view: View?
    }
}
