/*
 * Asks a bidding adapter for a token for the auction request and wraps it in a DemandResponse. A
 * null token or any thrown error becomes an Error response, and the error is logged.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.auction.AuctionRequest
import java.util.concurrent.CancellationException

internal class TokenFetchCoroutine(
    private val bidding: Adapter.Bidding,
    private val request: AuctionRequest,
    private val host: BidRequester,
) {
    suspend operator fun invoke(): DemandResponse = try {
        bidding.getToken(request)?.let { DemandResponse(it) } ?: DemandResponse(BidResultStatus.Error)
    } catch (e: CancellationException) {
        throw e
    } catch (thr: Throwable) {
        host.logger.e(throwable = thr)
        DemandResponse(BidResultStatus.Error)
    }
}
