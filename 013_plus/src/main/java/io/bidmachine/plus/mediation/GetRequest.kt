package io.bidmachine.plus.mediation

/**
 * Get request.
 *
 * <pre>
 * | field          | type     | nullable | notes            |
 * |----------------|----------|----------|------------------|
 * | context        | object   | no       | see [AdContext]  |
 * | placement_id   | string   | no       |                  |
 * | context_id     | string   | yes      |                  |
 * | ad_format      | string   | yes      | see [AdFormat3]  |
 * | custom_data    | map      | yes      |                  |
 * </pre>
 */
data class GetRequest(

    val context: AdContext,

    val placementId: String,

    val contextId: String?,

    val adFormat: AdFormat3?,

    val customData: Map<String, Any?>? = null,
) {

    /**
     * Includes customData in full, so whatever that map holds ends up in the output.
     */
    override public fun toString(): String =
        ("GetRequest(context=$context, placementId=$placementId, contextId=$contextId, adFormat=$adFormat" +
                ", customData=$customData)")

    /**
     * Keys are snake_case wire names. context and placement_id are required, and the other three
     * are optional.
     */
    internal companion object {
        public val REQUIRED_KEYS: Set<String> = hashSetOf("context", "placement_id")

        public val KNOWN_KEYS: Set<String> = hashSetOf("context", "placement_id", "context_id", "ad_format", "custom_data")
    }
}
