/*
 * Ad unit pricing setup: mode is required and coefficients may be absent, so only "mode" is
 * mandatory.
 */
package io.bidmachine.plus.mediation

data class UnitPricing(val mode: PricingMode, val coefficients: List<RoundPipeline>?) {

    companion object {
        private val MODE_KEYS = hashSetOf("mode", "coefficients")
        val MODE_MANDATORY_KEYS = hashSetOf("mode")
    }

}
