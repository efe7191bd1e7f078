/*
 * Describes one RTB round request: context, auction, tree and round identifiers, the tree version,
 * and demand responses keyed by string, plus optional round settings.
 */
package io.bidmachine.plus.mediation

internal data class RtbRequest(
    val contextId: String,
    val auctionId: String,
    val treeId: String,
    val treeVersion: Int,
    val roundId: String,
    val demands: Map<String, DemandResponse>,
    val treePath: String?,
    val tmax: Int?,
    val pricefloor: Double?,
    val orientation: Orientation?,
    val roundNumber: Int?,
) {
    companion object {
        /**
         * Keys for the six non-nullable properties; KNOWN_KEYS repeats them and adds the five
         * nullable ones, such as "tmax" and "pricefloor".
         */
        private val COMMON_KEYS = hashSetOf(
            "context_id", "auction_id", "tree_id", "tree_version", "round_id", "demands",
        )
        private val KNOWN_KEYS = hashSetOf(
            "context_id", "auction_id", "tree_id", "tree_version", "round_id", "demands",
            "tree_path", "tmax", "pricefloor", "orientation", "round_number",
        )
    }
}
