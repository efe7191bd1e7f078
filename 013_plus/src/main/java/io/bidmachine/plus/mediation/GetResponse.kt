package io.bidmachine.plus.mediation

/**
 * Get response.
 *
 * <pre>
 * | field       | type      | nullable | notes                    |
 * |-------------|-----------|----------|--------------------------|
 * | context_id  | string    | no       |                          |
 * | auction_id  | string    | no       |                          |
 * | tree        | AdTree    | no       | see [AdTree]             |
 * </pre>
 */
data class GetResponse(

    val contextId: String,

    val auctionId: String,

    val tree: AdTree,
) {

    /**
     * Includes the whole tree through its own toString.
     */
    override public fun toString(): String =
        ("GetResponse(contextId=$contextId, auctionId=$auctionId, tree=$tree)")

    internal companion object {
        // All three keys are both required and known, so the response has no optional fields.
        public val REQUIRED_KEYS: Set<String> = hashSetOf("context_id", "auction_id", "tree")

        public val KNOWN_KEYS: Set<String> = hashSetOf("context_id", "auction_id", "tree")
    }
}
