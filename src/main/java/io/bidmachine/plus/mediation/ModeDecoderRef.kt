/*
 * Function object that decodes a value to a PricingMode by name lookup.
 */
package io.bidmachine.plus.mediation

internal object ModeDecoderRef : (Any?) -> PricingMode? {
    override fun invoke(value: Any?): PricingMode? = PricingModeLookup.findByName(value)
}
