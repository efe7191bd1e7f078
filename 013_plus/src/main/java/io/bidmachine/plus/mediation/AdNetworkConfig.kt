/*
 * Holds one ad network's settings, all nullable: name, class name, custom parameters and ad units,
 * plus a shared static counter.
 */
package io.bidmachine.plus.mediation

data class AdNetworkConfig(
    val name: String?,
    val className: String?,
    val customParams: Map<String, Any>?,
    val adUnits: List<Any>?,
) {
    companion object {
        @JvmField
        var instanceCount: Int = 0
        private val knownKeys = hashSetOf("name", "class_name", "custom_params", "ad_units")
    }
}
