package io.bidmachine.plus.mediation

/**
 * Data class representing the response from the server initialization.
 *
 * @property contextId The context ID.
 * @property adNetworks The configuration of the ad networks.
 * @property extras Additional settings.
 * @property analytics The analytics configuration.
 */
internal data class InitResponse(
    val contextId: String,
    val adNetworks: AdNetworksConfig?,
    val extras: Extras?,
    val analytics: AnalyticsConfig?,
) {
    internal companion object {

        /**
         * Key sets used to recognise fields of the init payload; CONTEXT_ID_KEYS holds only the
         * one key that must be present, KEYS lists every top-level field.
         */
        @JvmField
        internal val CONTEXT_ID_KEYS: HashSet<String> = HashSet(listOf("context_id"))
        private val KEYS: HashSet<String> = HashSet(
            listOf(
                "context_id",
                "ad_networks",
                "extras",
                "analytics"
            )
        )
    }
}
