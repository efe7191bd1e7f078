package io.bidmachine.plus.mediation

/**
 * Round wrapping a [CpmRound].
 */
@JvmInline
internal value class CpmRoundResult(
    val value: CpmRound,
) : Round {

    /**
     * The text says CpmRoundValue, not the class name.
     */
    override fun toString(): String = "CpmRoundValue(value=$value)"

}
