/*
 * Pairs a goto target with an optional price floor; GOTO_KEYS exposes only "goto", while ACK_KEYS
 * also accepts "price_floor".
 */
package io.bidmachine.plus.mediation

import java.util.HashSet

data class GotoConfig(
    val goto: ConditionGoto,
    val priceFloor: Bid?,
) {
    override fun toString(): String = "Goto(goto=$goto, priceFloor=$priceFloor)"

    companion object {
        @JvmField
        val GOTO_KEYS: HashSet<String> = hashSetOf("goto")
        private val ACK_KEYS = hashSetOf("goto", "price_floor")
    }
}
