/*
 * Record of a network's name, SDK version and adapter version, each nullable.
 */
package io.bidmachine.plus.mediation

public data class AdNetworkInfo(
    val name: String?,
    val sdkVersion: String?,
    val adapterVersion: String?,
) {
    private companion object {
        val keys = hashSetOf("name", "sdk_version", "adapter_version")
    }
}
