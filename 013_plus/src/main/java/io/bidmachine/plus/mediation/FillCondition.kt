/*
 * Ad condition typed "fill" that holds only when the unit's latest result is a FillRound.
 */
package io.bidmachine.plus.mediation

class FillCondition : AdCondition {
    override fun typeName(): String = "fill"

    /**
     * With no results yet, lastOrNull gives null, so the check returns false.
     */
    override suspend fun isFilled(unit: ExecutionContext, stopCondition: StopCondition): Boolean =
        unit.results.lastOrNull() is FillRound
}
