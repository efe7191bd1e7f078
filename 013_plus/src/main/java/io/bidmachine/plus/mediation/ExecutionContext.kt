/*
 * Carries what a mediation stage such as the CPM round receives for one traversal: ids, floors,
 * tree path, timing, earlier results and the auction request, in an immutable data class.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.auction.AuctionRequest
import java.util.UUID

internal data class ExecutionContext(
    val ref: TreeEventContext,
    val traversalId: UUID,
    val pricefloor: Double,
    val treePath: List<String>,
    val startedAtMs: Long,
    val results: List<*>,
    val auctionRequest: AuctionRequest,
    val entryRouteFloor: Bid?,
    val iteration: Int,
    val unitFloors: Map<*, *>,
    val previousEcpm: Double?,
)
