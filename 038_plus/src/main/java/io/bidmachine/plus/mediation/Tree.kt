package io.bidmachine.plus.mediation

internal data class Tree(
    val treeId: String,
    val adType: AdFormat,
    val status: TreeDefaults,
    val treeVersion: Int,
    val globals: Globals,
    val rounds: List<CpmRound>,
    val conditions: List<GateCondition>,
    val placementId: String?,
    val adFormat: AdFormat3?,
    val test: Boolean?,
) {
    companion object {
        /**
         * Required keys; allKeys adds the optional placement_id, ad_format and test.
         */
        val treeKeys = hashSetOf(
            "tree_id",
            "ad_type",
            "status",
            "tree_version",
            "globals",
            "rounds",
            "conditions",
        )

        private val allKeys = hashSetOf(
            "tree_id",
            "ad_type",
            "status",
            "tree_version",
            "globals",
            "rounds",
            "conditions",
            "placement_id",
            "ad_format",
            "test",
        )
    }
}
