package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.auction.AuctionRequest

/**
 * Condition evaluation context
 */
data class ExecutionContext(
    val ref: TreeEventContext,

    val priceFloor: Double,

    /** Current branch path */
    val treePath: List<String>,

    val startedAtMs: Long,
    val results: List<AdapterInfo>,
    val auctionRequest: AuctionRequest,

    val entryStep: PriceFloor?,

    /** Iteration number */
    val iteration: Int,

    /** Price floor by unit id */
    val unitFloors: Map<String, Double?>
)
