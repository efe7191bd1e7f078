/*
 * Carries one real-time bidding round's request: context, auction, tree and round identifiers, the
 * per-demand responses, and optional path, timeout, price floor and orientation. Because it is a
 * data class, copy and component functions are still generated, while the explicit toString,
 * hashCode and equals take the place of the generated ones.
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
) {
    companion object {
        /**
         * The six required keys correspond to the non-null properties, and the four optional keys
         * correspond to the nullable ones.
         */
        val requiredFields = hashSetOf("context_id", "auction_id", "tree_id", "tree_version", "round_id", "demands")
        val allowedKeys = hashSetOf("context_id", "auction_id", "tree_id", "tree_version", "round_id", "demands", "tree_path", "tmax", "pricefloor", "orientation")
    }

    override fun toString(): String = "RtbRequest(contextId=$contextId, auctionId=$auctionId, treeId=$treeId, treeVersion=$treeVersion, roundId=$roundId, demands=$demands, treePath=$treePath, tmax=$tmax, pricefloor=$pricefloor, orientation=$orientation)"

    /**
     * Each field is folded in declaration order as result = 31 * result + hash, and each null
     * optional adds 0.
     */
    override fun hashCode(): Int {
        var result = contextId.hashCode()
        result = 31 * result + auctionId.hashCode()
        result = 31 * result + treeId.hashCode()
        result = 31 * result + treeVersion.hashCode()
        result = 31 * result + roundId.hashCode()
        result = 31 * result + demands.hashCode()
        result = 31 * result + (treePath?.hashCode() ?: 0)
        result = 31 * result + (tmax?.hashCode() ?: 0)
        result = 31 * result + (pricefloor?.hashCode() ?: 0)
        result = 31 * result + (orientation?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RtbRequest) return false
        if (contextId != other.contextId) return false
        if (auctionId != other.auctionId) return false
        if (treeId != other.treeId) return false
        if (treeVersion != other.treeVersion) return false
        if (roundId != other.roundId) return false
        // Maps are equal when they hold the same keys with equal DemandResponse values, regardless
        // of insertion order.
        if (demands != other.demands) return false
        if (treePath != other.treePath) return false
        if (tmax != other.tmax) return false
        // pricefloor is a nullable Double, so this uses equals(), where NaN equals NaN but 0.0 and
        // -0.0 differ.
        if (pricefloor != other.pricefloor) return false
        if (orientation != other.orientation) return false
        return true
    }
}
