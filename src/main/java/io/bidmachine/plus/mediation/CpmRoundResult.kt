/*
 * Adapts CpmRound to the Round type.
 */
package io.bidmachine.plus.mediation

/**
 * Round wrapping a [CpmRound].
 */
internal data class CpmRoundResult(
    @JvmField val value: CpmRound,
) : Round {

    /**
     * Prints as CpmRoundValue rather than the class name.
     */
    override fun toString(): String = "CpmRoundValue(value=$value)"

}
