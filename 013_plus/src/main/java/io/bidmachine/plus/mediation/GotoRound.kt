package io.bidmachine.plus.mediation

/**
 * Instruction to go to the round with the given id.
 */
public data class GotoRound(public val roundId: String)
