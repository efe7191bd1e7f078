/*
 * Describes a mediation response: context, auction, tree and round ids, the tree version, ad units
 * and two nullable extras. The companion names each key and groups them into required and full
 * sets.
 */
package io.bidmachine.plus.mediation

internal data class RtbResponse(
    val contextId: String,

    val auctionId: String,

    val treeId: String,

    val treeVersion: Int,

    val roundId: String,

    val adUnits: ArrayList<MediationUnit>,

    val treePath: String?,

    val externalWinNotifications: Boolean?,
) {

    companion object {

        object Key {

            const val CONTEXT_ID = "context_id"
            const val AUCTION_ID = "auction_id"
            const val TREE_ID = "tree_id"
            const val TREE_VERSION = "tree_version"
            const val ROUND_ID = "round_id"
            const val AD_UNITS = "ad_units"

            const val TREE_PATH = "tree_path"
            const val EXTERNAL_WIN_NOTIFICATIONS = "external_win_notifications"

        }


        @JvmField
        val requiredKeys = hashSetOf(
            Key.CONTEXT_ID,
            Key.AUCTION_ID,
            Key.TREE_ID,
            Key.TREE_VERSION,
            Key.ROUND_ID,
            Key.AD_UNITS,
        )
        /**
         * Spreading requiredKeys means this set always contains the six required keys plus the two
         * optional ones.
         */
        private val allKeys = hashSetOf(
            *requiredKeys.toTypedArray(),
            Key.TREE_PATH,
            Key.EXTERNAL_WIN_NOTIFICATIONS,
        )
    }

}
