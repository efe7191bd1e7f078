/*
 * Describes one gate branch: a goto target, an optional match rule, a default value and a price
 * floor.
 */
package io.bidmachine.plus.mediation

@UnstableMediationAPI
internal data class GateCase(
    val goTo: DefaultsHolder,
    val match: MatchRule?,
    val defaultValue: Any?,
    val priceFloor: PriceFloor?,
) {
    override fun toString(): String =
        "GateCase(goto=$goTo, match=$match, default=$defaultValue, priceFloor=$priceFloor)"

    internal companion object {
        @JvmField
        internal val gotoKeys = hashSetOf("goto")
        /**
         * The config spells the floor key "price_floor", and gotoKeys holds just "goto", one of
         * these four keys.
         */
        internal val allowedKeys = hashSetOf("goto", "match", "default", "price_floor")
    }
}
