package io.bidmachine.plus.mediation

/**
 * Get response.
 *
 * <pre>
 * | field       | type      | nullable | notes                    |
 * |-------------|-----------|----------|--------------------------|
 * | context_id  | string    | no       |                          |
 * | auction_id  | string    | no       |                          |
 * | tree        | Tree      | no       | see [Tree]               |
 * </pre>
 */
internal data class GetResponse(

    val contextId: String,

    val auctionId: String,

    @JvmField val tree: Tree,
) {

    /**
     * Includes the whole tree through its own toString.
     */
    override public fun toString(): String =
        ("GetResponse(contextId=$contextId, auctionId=$auctionId, tree=$tree)")

    internal companion object {
        // All three keys are both required and known, so the response has no optional fields.
        @JvmField
        public val RESERVED_KEYS: Set<String> = hashSetOf("context_id", "auction_id", "tree")

        public val KNOWN_KEYS: Set<String> = hashSetOf("context_id", "auction_id", "tree")
    }
}
