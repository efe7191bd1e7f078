package io.bidmachine.plus.mediation

/**
 * Function reference to [CaseInsensitiveLookup.decode], turning a
 * wire-encoded value into a [PricingMode].
 */
internal class UnitPricingModeFunction(
    private val receiver: CaseInsensitiveLookup,
) : (Any?) -> PricingMode? {

    /**
     * Delegates directly; unmatched or null input yields null from the lookup.
     */
    override fun invoke(p1: Any?): PricingMode? {
        return receiver.find(p1)
    }
}
