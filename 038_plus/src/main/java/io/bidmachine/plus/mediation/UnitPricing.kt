package io.bidmachine.plus.mediation

import java.math.BigDecimal

/**
 * Only "mode" is required; coefficients may be absent, and its list, maps and values may each be
 * null.
 */
data class UnitPricing(
    val mode: PricingMode,

    val coefficients: List<Map<String?, BigDecimal?>?>?
) {
    companion object {
        @JvmField
        val requiredKeys: HashSet<String> = hashSetOf("mode")

        /**
         * The keys this type recognizes in its JSON object.
         */
        private val knownKeys = hashSetOf("mode", "coefficients")
    }
}
