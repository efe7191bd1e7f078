/*
 * Carries one auction round's response, tying its context, auction, tree and round ids to its ad
 * units.
 */
package io.bidmachine.plus.mediation

internal data class RtbResponse(
    val contextId: String,
    val auctionId: String,
    val treeId: String,
    val treeVersion: Int,
    val roundId: String,
    val adUnits: ArrayList<Any?>,
    val treePath: String?,
    val externalWinNotifications: Boolean?,
) {
    companion object {
        /**
         * All six of these keys must be present. The keys tree_path and external_win_notifications
         * match the two nullable properties and appear only in ALL_KEYS.
         */
        val REQUIRED_KEYS: HashSet<String> = hashSetOf(
            "context_id",
            "auction_id",
            "tree_id",
            "tree_version",
            "round_id",
            "ad_units",
        )

        private val ALL_KEYS: HashSet<String> = hashSetOf(
            "context_id",
            "auction_id",
            "tree_id",
            "tree_version",
            "round_id",
            "ad_units",
            "tree_path",
            "external_win_notifications",
        )
    }
}
