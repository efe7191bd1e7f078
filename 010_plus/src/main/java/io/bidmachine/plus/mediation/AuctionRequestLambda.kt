/*
 * Wraps one auction request as a suspend lambda that runs it on the service's engine and returns
 * the result.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.CoroutineScope

internal class AuctionRequestLambda(private val service: AuctionService, private val request: AuctionRequest) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return service.engine.execute(request)
    }

}
