/*
 * Maps the request to an ad format and an optional banner size spec, then asks the loader for that
 * placement. The loaded unit id and payload go to the response processor together with the
 * original request. A loader failure becomes an error response instead.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.auction.AuctionRequest

/** Выполняет аукцион и возвращает результат. */
public class AuctionRunner internal constructor(
    private val loader: AdLoader,
    private val resultStore: ResponseProcessor,
) {

    /**
     * Выполняет один полный auction-цикл над [request].
     *
     * @param request параметры аукциона.
     */
    public suspend fun runAuction(request: AuctionRequest): AdResponse {
        val format = when (request.adType) {
            is AdType.Banner -> AdFormat.Banner
            AdType.Interstitial -> AdFormat.Interstitial
            AdType.Rewarded -> AdFormat.Rewarded
        }
        // Only banner requests that carry a banner size get a format spec; every other request
        // passes null to the loader.
        val spec = (request as? AuctionRequest.Banner)
            ?.bannerSize
            ?.let { BannerFormat(width = it.width, height = it.height, adaptive = it.isAdaptive) }
            ?.let(::FormatSpec)

        val loadResult = loader.load(format, request.placementId, spec)
            .getOrElse { return LoadError(LoadStatus.Error, it) }
        return resultStore.process(loadResult.adUnitId, loadResult.payload, request)
    }
}
