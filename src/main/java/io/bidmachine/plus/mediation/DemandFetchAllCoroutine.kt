/*
 * Fetches bids for every demand name at once, starting one async job per name in the given scope
 * and waiting for all of them before building a name-to-response map.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class DemandFetchAllCoroutine(
    private val names: List<String>,
    private val source: BidRequester,
    private val timeoutMillis: Long,
    private val request: AuctionRequest,
) {
    /**
     * runs a list of demand fetches concurrently. uses coroutine async/awaitall
     */
    suspend fun fetchAll(scope: CoroutineScope): Map<String, DemandResponse> =
        names.map { name ->
            scope.async {
                // Each pair keeps its name so results can be keyed after awaitAll; if a name
                // appears twice, toMap keeps the later response.
                name to source.requestBid(name, timeoutMillis, request)
            }
        }.awaitAll().toMap()
}
