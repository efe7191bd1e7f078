package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.auction.AuctionRequest

internal class AuctionRequestHandler {
    suspend fun runAuction(request: AuctionRequest): Any = MediationException()
}
