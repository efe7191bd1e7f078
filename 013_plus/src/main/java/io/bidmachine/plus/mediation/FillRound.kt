/*
 * Records a round that produced a fill, with its fill result and per-unit floor maps; the outcome
 * is always Fill.
 */
package io.bidmachine.plus.mediation

internal data class FillRound(
    override val roundId: String,
    val fill: FillResult,
    override val unitFloors: Map<String, Map<String, Double>>,
) : AdUnitUpdate {

    override val outcome: OutcomeType = OutcomeType.Fill

    override fun toString(): String = "Fill(roundId=$roundId, fill=$fill, unitFloors=$unitFloors)"
}
