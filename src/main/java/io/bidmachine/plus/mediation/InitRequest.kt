package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Initialization request: context, test flag, ad network configs and optional custom data.
 */
internal data class InitRequest(
    val context: RtbContext,

    val test: Boolean,

    val adNetworks: ArrayList<AdapterConfig>,

    val customData: Map<String, Any?>?,
) {
    /**
     * Sets of the keys used when reading a request from a map.
     */
    companion object {
        /**
         * Only context must be present; the other request keys may be absent.
         */
        internal val requiredKeys = hashSetOf("context")
        internal val requestKeys = hashSetOf("context", "test", "ad_networks", "custom_data")
    }
}
