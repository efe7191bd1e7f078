package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.auction.AuctionRequest

/**
 * Runs one auction for a load: asks the mediation server for the placement's tree, then walks it.
 */
internal class AuctionRequestHandler(
    private val repository: RtbRepository,
    private val engine: AuctionOrchestrator,
) {

    /**
     * [Filled] with the fills best first, or a [MediationException] telling why there is none: a
     * failed tree request is an Error carrying its cause.
     */
    suspend fun runAuction(request: AuctionRequest): Any {
        // Used as a value, this when must be exhaustive, so a new AdType will not compile until it
        // is mapped to a format here.
        val format = when (request.adType) {
            is AdType.Banner -> AdFormat.Banner
            AdType.Interstitial -> AdFormat.Interstitial
            AdType.Rewarded -> AdFormat.Rewarded
        }
        // A banner asks for a tree for its size.
        val options = (request as? AuctionRequest.Banner)?.bannerSize?.let {
            // Only a Banner request with a size gets options; other formats, and a banner without
            // a size, send null.
            AdFormatOptions(BannerFormat(it.width, it.height, it.isAdaptive))
        }
        // A failed tree request returns from runAuction at once, so the engine is never started.
        val response = repository.executeRequest(format, request.placementId, options)
            .getOrElse { return MediationException(FailureReason.Error, it) }
        return when (val result = engine.startAuction(request.placementId, response, request)) {
            is StartAdLoadResult.Filled -> Filled(result.fills)
            is StartAdLoadResult.Failure -> MediationException(result.reason, result.cause)
        }
    }
}
