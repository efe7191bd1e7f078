/*
 * Finds the bidding adapter for a demand id and runs TokenFetchCoroutine under a time limit. A
 * missing adapter yields an Error response, and an expired limit yields a Timeout response.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withTimeoutOrNull

internal class BidRequester(
    private val adapterSource: ExclusionStore,
    internal val logger: TagLogger
) : Bidder {
    suspend fun requestBid(demandId: String, timeoutAt: Long, request: AuctionRequest) : DemandResponse {
        // A matching id whose adapter is not Adapter.Bidding is treated the same as no adapter.
        val adapter = (adapterSource.items.value.firstOrNull { it.demandId.demandId == demandId } as? Adapter.Bidding)

        if (adapter == null) {
            logger.d { noBiddingAdapterMessage(demandId) }
            return DemandResponse(BidResultStatus.Error)
        }
        // timeoutAt is read as a span in milliseconds, so 500 allows half a second;
        // withTimeoutOrNull returns null when that span runs out.
        return withTimeoutOrNull(timeoutAt.toDuration(DurationUnit.MILLISECONDS)) {
            TokenFetchCoroutine(adapter, request, this@BidRequester)()
        } ?: DemandResponse(BidResultStatus.Timeout)
    }

    companion object {

        fun noBiddingAdapterMessage(demandId: String) = "Demand $demandId skipped: no bidding adapter"

    }


}
