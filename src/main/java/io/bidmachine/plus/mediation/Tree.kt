/*
 * A parsed mediation tree: its id, ad type, status and version, its global settings, rounds and
 * conditions, plus an optional placement id, ad format options and test flag.
 */
package io.bidmachine.plus.mediation

internal data class Tree(
    @JvmField val treeId: String,
    @JvmField val adType: AdFormat,
    @JvmField val status: TreeStatus,
    @JvmField val treeVersion: Int,
    @JvmField val globals: Globals,
    @JvmField val rounds: ArrayList<Round>,
    @JvmField val conditions: ArrayList<ConditionValue>,
    @JvmField val placementId: String?,
    @JvmField val adFormat: AdFormatOptions?,
    @JvmField val test: Boolean?,
) {
    companion object {
        /**
         * Keys of the seven non-null fields.
         */
        @JvmField
        val treeKeys = hashSetOf(
            "tree_id",
            "ad_type",
            "status",
            "tree_version",
            "globals",
            "rounds",
            "conditions",
        )

        /**
         * The treeKeys set plus the keys of the three nullable fields.
         */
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
