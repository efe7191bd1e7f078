/*
 * Holds an ad unit's format and its optional custom key-value parameters.
 */
package io.bidmachine.plus.mediation

data class AdUnitConfig(
    val adFormat: String?,

    val customParams: Map<String?, String?>?
) {
    companion object {
        private val knownKeys = hashSetOf("ad_format", "custom_params")
    }
}
