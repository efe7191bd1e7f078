/*
 * Records a round that ended without fill, with an optional cause and stop reason. Outcome
 * defaults to NoFill and unit floors to an empty map.
 */
package io.bidmachine.plus.mediation

internal data class NoFillOutcome(
    override val roundId: String,
    override val outcome: OutcomeType = OutcomeType.NoFill,
    val cause: Throwable? = null,
    val stopReason: StopReason? = null,
    override val unitFloors: Map<String, Map<String, Double>> = emptyMap(),
) : AdUnitUpdate {

    override fun toString(): String =
        "NoFill(roundId=$roundId, outcome=$outcome, cause=$cause, stopReason=$stopReason, unitFloors=$unitFloors)"
}
