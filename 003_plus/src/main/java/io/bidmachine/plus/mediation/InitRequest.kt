package io.bidmachine.plus.mediation

/**
 * Initialization request: app context, test flag, ad networks and custom data.
 */
data class InitRequest(
    val context: AppContext,
    val test: Boolean?,
    val adNetworks: ArrayList<AdNetworkConfig>,
    val customData: Map<String, Any?>?,
) {
    companion object {
        /**
         * Only context is known at top level; the other fields are known only internally.
         */
        val TOP_LEVEL_KNOWN_FIELDS: Set<String> = hashSetOf("context")
        val INTERNAL_KNOWN_FIELDS: Set<String> =
            hashSetOf("context", "test", "ad_networks", "custom_data")
    }
}
