/*
 * Holds a parsed loading timeout and network list, both nullable, plus a mutable shared instance
 * counter.
 */
package io.bidmachine.plus.mediation

internal data class AdNetworksConfig(
        val loadingTimeoutMs: Int?,
        val networks        : List<AdNetworkConfig>?,
) {

    companion object {

        private val KNOWN_KEYS = hashSetOf(
            "loading_timeout_ms",
            "networks",
        )

        @JvmField
        var instanceCount = 0
    }



}
