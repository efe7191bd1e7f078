/*
 * Pricing of an ad unit: a mode, listed in requiredKeys, and optional coefficients.
 */
package io.bidmachine.plus.mediation

data class UnitPricing(
    @JvmField val mode: PricingMode,

    @JvmField val coefficients: List<Double>?
) {
    companion object {
        @JvmField
        val requiredKeys: HashSet<String> = hashSetOf("mode")

        private val knownKeys = hashSetOf("mode", "coefficients")
    }
}
