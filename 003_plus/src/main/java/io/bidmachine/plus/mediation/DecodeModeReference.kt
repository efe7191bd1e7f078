/*
 * Wraps PricingModeCodec.decode as an (Any?) -> Any? function value.
 */
package io.bidmachine.plus.mediation

internal class DecodeModeReference(private val receiver: PricingModeCodec) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return PricingModeCodec.decode(p1)
    }
}
