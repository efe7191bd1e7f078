package io.bidmachine.plus.mediation

/**
 * State while [round] is running.
 */
internal data class RunningRound(
    val round: Round,
) : MediationState
