/*
 * Runs the adapter auction for one configured unit. It builds an `AdUnit` from the config, wraps
 * it with request context into a param source, and asks the adapter object for auction params. If
 * that request fails, the failure is logged and returned, and no auction is run. Otherwise the
 * result of `AdapterAuctionRunner.runAuction` is returned unchanged.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterAuctionRunner
import io.bidmachine.plus.mediation.auction.AuctionRequest
import io.bidmachine.plus.mediation.auction.models.AdUnit
import io.bidmachine.plus.mediation.stats.models.BidType
import org.json.JSONObject

/**
 * Builds per-unit [AdUnit] from [AuctionUnitConfig], requests auction params from the adapter
 * and runs the adapter auction with them.
 */
internal class AuctionParamsFetcher(
    private val unitConfig: AuctionUnitConfig,
    private val auctionRequest: AuctionRequest,
    private val bidType: BidType,
    private val logger: TagLogger,
    private val priceFloor: Double?,
) {
    suspend fun fetchAuctionParams(
        adObject: AdapterAdObject,
        priceFloorOverride: Double?,
    ): Result<AdAuctionParams> {
        // The demand id fills the first two fields, and the per-call override becomes the unit's
        // floor. Params are serialized through `JSONObject` only when non-empty, so an empty
        // config yields null.
        val unit = AdUnit(
            unitConfig.demandId,
            unitConfig.demandId,
            priceFloorOverride,
            unitConfig.unitId.toString(),
            bidType,
            unitConfig.timeout,
            unitConfig.params
                .takeIf { it.isNotEmpty() }
                ?.let { JSONObject(it).toString() },
        )
        // Carries two floors: the unit's override as `priceFloor`, and the constructor's floor as
        // `priceFloorValue`. `bannerSize` is set only for banner requests and is null otherwise.
        val source = AdAuctionParamSource(
            activity = auctionRequest.activity,
            priceFloor = unit.pricefloor,
            unit = unit,
            logger = logger,
            bannerSize = (auctionRequest as? AuctionRequest.Banner)?.bannerSize,
            priceFloorValue = priceFloor,
        )
        val auctionParams = adObject.getAuctionParam(source)
            .getOrElse { error ->
                logger.d {
                    "unit: event=skipped unitId=${unitConfig.unitId} demandId=${unitConfig.demandId} reason=no_auction_params"
                }
                // Returns early with the adapter's own error, so the caller sees why the unit was
                // skipped.
                return Result.failure(error)
            }
        return AdapterAuctionRunner.runAuction(adObject, auctionParams)
    }
}
