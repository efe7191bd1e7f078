/*
 * Asks a bidding adapter for a token for one auction request and wraps the outcome in a BidResult.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.auction.AuctionRequest
import java.util.concurrent.CancellationException

internal class BidTokenCollector(
    private val bidding: Adapter.Bidding,
    private val request: AuctionRequest,
    private val provider: BidTokenProvider
) {

    suspend fun collect(): BidResult {
        val result = runCatching {
            bidding.collectToken(request)
        }
        // A null or empty token counts as an error; a non-empty token returns straight out of
        // collect.
        result.onSuccess { token ->
            return if (token.isNullOrEmpty()) {
                createErrorResult()
            } else {
                BidResult(token)
            }
        }
        result.onFailure { error ->
            if (error is CancellationException) {
                throw error
            }
            provider.logger.e(throwable = error)
        }
        return createErrorResult()
    }

    private fun createErrorResult(): BidResult {
        return BidResult(BidStatus.Error)
    }

}
