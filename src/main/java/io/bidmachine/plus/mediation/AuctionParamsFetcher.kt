/*
 * Turns one mediation unit's config into an auction unit and asks the adapter object for auction
 * parameters. If parameters come back, the call waits on the adapter's fill with them; if not, it
 * logs the skip and returns null. The price argument becomes the unit's price floor, and banner
 * size is passed only for banner requests.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.AuctionRequest
import io.bidmachine.plus.mediation.auction.models.AdUnit
import io.bidmachine.plus.mediation.stats.models.BidType

import org.json.JSONObject

internal class AuctionParamsFetcher(
    val config: MediationUnit,
    val auctionRequest: AuctionRequest,
    val bidType: BidType,
    val logger: TagLogger
) {

    suspend fun fetchAuctionParams(adObject: AdapterAdObject, price: Double?): FilledAd? {
        val demand = AdUnit(
            id = config.demandId,
            demandId = config.demandId,
            pricefloor = price,
            uid = config.uid.toString(),
            type = bidType,
            tmax = config.timeoutMs,
            extra = config.extra.takeIf { it.isNotEmpty() }?.let { JSONObject(it).toString() }
        )

        val auctionParamSource = AdAuctionParamSource(
            activity = auctionRequest.activity,
            pricefloor = demand.pricefloor,
            adUnit = demand,
            logger = logger,
            optBannerSize = (auctionRequest as? AuctionRequest.Banner)?.bannerSize,
        )
        // A failed Result and a null success both count as no parameters.
        val params = adObject.getAuctionParam(auctionParamSource)
            .getOrNull()
        if (params != null) {
            return adObject.awaitFill(params)
        }

        logger.d { "Unit ${config.uid} skipped: ${config.demandId} produced no auction params" }
        return null
    }
}
