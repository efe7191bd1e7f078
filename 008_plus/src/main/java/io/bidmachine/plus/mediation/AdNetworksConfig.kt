/*
 * Holds an optional loading timeout in milliseconds and an optional untyped list of networks.
 */
package io.bidmachine.plus.mediation

internal data class AdNetworksConfig(
    val loadingTimeoutMs: Int?,
    val networks: List<Any?>?,
) {
    companion object {
        @JvmField
        var counter: Int = 0

        private val knownKeys = hashSetOf("loading_timeout_ms", "networks")
    }
}
