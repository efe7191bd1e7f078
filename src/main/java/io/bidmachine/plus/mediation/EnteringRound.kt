/*
 * Mediation state that marks entry into the given round.
 */
package io.bidmachine.plus.mediation

internal data class EnteringRound(val round: Round) : MediationState
