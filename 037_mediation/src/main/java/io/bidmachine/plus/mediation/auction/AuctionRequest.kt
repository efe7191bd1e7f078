/*
 * Models an ad auction's input as a sealed set of three request kinds, so a when over them needs
 * no else branch. Each kind carries a context, a price floor and a placement id, and fixes its own
 * adType.
 */
package io.bidmachine.plus.mediation.auction

import android.content.Context
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.ads.AdType

sealed interface AuctionRequest {
    val context: Context
    val pricefloor: Double
    val placementId: String
    val adType: AdType

    class Banner(
        override val context: Context,
        override val pricefloor: Double,
        override val placementId: String,
        val bannerSize: BannerAdSize,
    ) : AuctionRequest {
        /**
         * Built once at construction, so it always wraps the bannerSize given here.
         */
        override val adType: AdType = AdType.Banner(bannerSize)
    }

    class Interstitial(
        override val context: Context,
        override val pricefloor: Double,
        override val placementId: String,
    ) : AuctionRequest {
        override val adType: AdType = AdType.Interstitial
    }

    class Rewarded(
        override val context: Context,
        override val pricefloor: Double,
        override val placementId: String,
    ) : AuctionRequest {
        override val adType: AdType = AdType.Rewarded
    }
}
