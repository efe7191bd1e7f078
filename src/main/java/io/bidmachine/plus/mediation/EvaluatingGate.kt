package io.bidmachine.plus.mediation

/**
 * State while the case at [caseIndex] of the gate [gateId] is being evaluated.
 */
internal data class EvaluatingGate(
    val gateId: String,
    val caseIndex: Int,
) : MediationState
