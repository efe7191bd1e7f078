/*
 * Models an auction request as a banner, interstitial or rewarded request, each carrying the
 * activity, price floor and placement id and fixing its own AdType; being sealed, it lets callers
 * branch over all three without an else case.
 */
package io.bidmachine.plus.mediation.auction

import android.app.Activity

import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.ads.AdType

sealed interface AuctionRequest {

    val activity: Activity
    val pricefloor: Double
    val placementId: String
    val adType: AdType

    class Banner(
        override val activity: Activity,
        override val pricefloor: Double,
        override val placementId: String,
        val bannerSize: BannerAdSize
    ) : AuctionRequest {

        /**
         * Derived once from bannerSize, so the ad type reports the same size the banner request
         * asks for.
         */
        override val adType: AdType = AdType.Banner(bannerSize)

    }

    class Interstitial(
        override val activity: Activity,
        override val pricefloor: Double,
        override val placementId: String
    ) : AuctionRequest {

        override val adType: AdType = AdType.Interstitial

    }

    class Rewarded(
        override val activity: Activity,
        override val pricefloor: Double,
        override val placementId: String
    ) : AuctionRequest {

        override val adType: AdType = AdType.Rewarded
    }

}
