/*
 * RoundResult for a round that produced an ad: it carries the AdData and per-unit floors, and its
 * outcome is always RoundOutcome.Fill.
 */
package io.bidmachine.plus.mediation

data class FillOutcome(
    override val roundId: String,
    val fill: AdData,
    override val unitFloors: Map<UnitFloorKey, PriceFloor?>
) : RoundResult {
    override val outcome: RoundOutcome
        get() {
            return RoundOutcome.Fill
        }

    override fun toString(): String =
        "Fill(roundId=$roundId, fill=$fill, unitFloors=$unitFloors)"
}
