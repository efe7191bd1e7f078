/*
 * Turns an auction request into an outcome. It maps the ad type to an ad kind, builds a load
 * format for banner requests, loads the placement's network tree, then passes the load's auction
 * id and tree to the result handler to start the auction. A failed load returns an error outcome
 * carrying the exception, and the handler is not called.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.auction.AuctionRequest

internal class AuctionFetcher(
    private val networkLoader: ConfigStore,
    private val resultHandler: ConfigMarker
) {

    suspend fun fetchAuction(request: AuctionRequest): AuctionOutcome {
        val kind = when (request.adType) {
            is AdType.Banner -> AdKind.Banner
            AdType.Interstitial -> AdKind.Interstitial
            AdType.Rewarded -> AdKind.Rewarded
        }
        // Non-banner requests get a null format.
        val format = (request as? AuctionRequest.Banner)?.let { banner ->
            LoadFormat.Banner(
                when {
                    banner.bannerSize.isAdaptive -> {
                        // The container width is divided by screen density and truncated, e.g.
                        // 1080 / 2.75 = 392.7 gives 392; adaptive banners get a width only.
                        val containerWidthDp = (banner.containerWidth / (banner.activity as Context).resources.displayMetrics.density).toInt()
                        BannerFormat(width = containerWidthDp)
                    }

                    else -> BannerFormat(
                        width = banner.bannerSize.width,
                        height = banner.bannerSize.height
                    )
                }
            )
        }
        val result = networkLoader.load(
            adKind = kind,
            placementId = request.placementId,
            format = format
        )
        if (result.isFailure) {
            return AuctionFetchFailure(reason = AuctionErrorKind.Error, cause = result.exceptionOrNull()!!)
        }
        val loadResult = result.getOrThrow()
        return resultHandler.startAuction(loadResult.auctionId, loadResult.tree, request)
    }

}
