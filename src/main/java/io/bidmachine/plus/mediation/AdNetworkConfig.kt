/*
 * Record of an ad network's name, class name, custom parameters and ad units, all nullable; the
 * companion's keys hold their snake_case names.
 */
package io.bidmachine.plus.mediation

internal data class AdNetworkConfig(
    val name: String?,
    val className: String?,
    val customParams: Map<String, Any?>?,
    val adUnits: List<AdUnitConfig>?,
) {
    companion object {
        private var counter = 0
        private val keys = hashSetOf("name", "class_name", "custom_params", "ad_units")
    }
}
