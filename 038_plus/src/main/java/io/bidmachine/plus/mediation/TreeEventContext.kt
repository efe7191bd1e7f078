/*
 * Holds the auction id, tree id and tree version; the companion sets list their snake_case key
 * names.
 */
package io.bidmachine.plus.mediation

data class TreeEventContext(
    val auctionId: String,
    val treeId: String,
    val treeVersion: Int,
) {
    companion object {
        private val REQUIRED_KEYS = hashSetOf("auction_id", "tree_id", "tree_version")
        private val ALL_KEYS = hashSetOf("auction_id", "tree_id", "tree_version")
    }
}
