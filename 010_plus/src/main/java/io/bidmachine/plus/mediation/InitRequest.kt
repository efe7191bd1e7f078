package io.bidmachine.plus.mediation

/**
 * Parameters of an initialization request.
 */
internal data class InitRequest(
    val context: InitContext,
    // null when not set.
    val test: Boolean?,
    val adNetworks: ArrayList<NetworkAdapter>,
    val customData: Map<String, Any>?
) {
    /**
     * Keys are listed by their serialized names, such as "ad_networks", rather than by property
     * names.
     */
    private companion object {
        // Parameter key sets.
        val requiredKeys = hashSetOf("context")
        val knownKeys = hashSetOf("context", "test", "ad_networks", "custom_data")
    }
}
