package io.bidmachine.plus.mediation

/**
 * State while the routing of [round] is being resolved with [result].
 */
internal data class ResolvingRouting(
    val round: Round,
    val result: AdapterInfo,
) : MediationState
