package io.bidmachine.plus.mediation

/**
 * Mediation response carrying the context id, the auction id and the [AuctionTree].
 */
internal data class GetResponse(
    val contextId: String,
    val auctionId: String,
    val tree: AuctionTree,
) {
    companion object {
        /**
         * Keys that must all be present before a response is built from its source map.
         */
        val requiredKeys = hashSetOf("context_id", "auction_id", "tree")
    }
}
