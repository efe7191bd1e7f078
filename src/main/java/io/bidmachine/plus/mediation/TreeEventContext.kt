/*
 * Carries the auction id, tree id and tree version, and serializes them into a JSONObject under
 * snake_case keys.
 */
package io.bidmachine.plus.mediation

import org.json.JSONObject

private const val KEY_AUCTION_ID = "auction_id"
private const val KEY_TREE_ID = "tree_id"
private const val KEY_TREE_VERSION = "tree_version"

/** Auction + tree attribution stamped onto every tree event. */
public data class TreeEventContext(
    val auctionId: String,
    val treeId: String,
    val treeVersion: Int,
) {
    /**
     * Builds a new JSONObject on each call; treeVersion is stored as an int.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put(KEY_AUCTION_ID, auctionId)
        put(KEY_TREE_ID, treeId)
        put(KEY_TREE_VERSION, treeVersion)
    }

}
