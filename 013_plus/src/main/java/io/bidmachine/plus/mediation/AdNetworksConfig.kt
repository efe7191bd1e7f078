/*
 * Holds parsed mediation network settings: an optional loading timeout in milliseconds and a
 * nullable list of nullable network entries.
 */
package io.bidmachine.plus.mediation

internal data class AdNetworksConfig(
    val loadingTimeoutMs: Int?,
    val networks: List<NetworkEntry?>?
) {

    companion object {
        init {
            // Keys recognised in the serialized config
            hashSetOf(
                "loading_timeout_ms",
                "networks"
            )
        }
    }

}
