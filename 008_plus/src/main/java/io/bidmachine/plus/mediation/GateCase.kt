/*
 * Holds one gate branch: a required goto target plus a nullable match rule, default value and
 * price floor.
 */
package io.bidmachine.plus.mediation

data class GateCase(
    val gotoTarget: GotoTarget,
    val match: MatchRule?,
    val defaultValue: Any?,
    val priceFloor: PriceFloor?
) {
    override fun toString(): String =
        "GateCase(goto=$gotoTarget, match=$match, default=$defaultValue, priceFloor=$priceFloor)"

    companion object {
        /**
         * gotoKey holds only "goto"; allowedKeys holds the four snake_case names that line up with
         * this class's properties.
         */
        val gotoKey = hashSetOf(
            "goto"
        )

        val allowedKeys = hashSetOf(
            "goto",
            "match",
            "default",
            "price_floor"
        )
    }
}
