/*
 * Pairs a goto target with an optional price floor; GOTO_KEYS leaves out the optional price_floor
 * key.
 */
package io.bidmachine.plus.mediation

data class Goto(
    val goto: DefaultsHolder,
    val priceFloor: PriceFloor?,
    ) {
    companion object {
        val GOTO_KEYS = hashSetOf("goto")
        private val ALL_KEYS = hashSetOf("goto", "price_floor")
    }
}
