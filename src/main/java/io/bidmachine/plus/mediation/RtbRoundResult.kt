/*
 * Adapts RtbRound to the Round type.
 */
package io.bidmachine.plus.mediation

/**
 * Round wrapping a [RtbRound].
 */
internal data class RtbRoundResult(
    @JvmField val value: RtbRound,
) : Round {

    /**
     * Prints as RtbRoundValue rather than the class name.
     */
    override fun toString(): String = "RtbRoundValue(value=$value)"

}
