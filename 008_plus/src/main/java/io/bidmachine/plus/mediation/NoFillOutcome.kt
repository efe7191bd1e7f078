/*
 * RoundResult for a round without a fill; outcome defaults to NoFill, cause and stopReason default
 * to null, and unitFloors defaults to empty.
 */
package io.bidmachine.plus.mediation

data class NoFillOutcome(
    override val roundId: String,
    override val outcome: RoundOutcome = RoundOutcome.NoFill,
    val cause: Throwable? = null,
    val stopReason: StopConditionType? = null,
    override val unitFloors: Map<UnitFloorKey, PriceFloor?> = emptyMap()
) : RoundResult {
    override fun toString(): String =
        "NoFill(roundId=$roundId, outcome=$outcome, cause=$cause, stopReason=$stopReason, unitFloors=$unitFloors)"
}
