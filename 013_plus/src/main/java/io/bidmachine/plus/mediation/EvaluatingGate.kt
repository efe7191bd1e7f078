/*
 * Event record noting which case index of a gate is being evaluated.
 */
package io.bidmachine.plus.mediation

internal data class EvaluatingGate(
    val gateId: String,
    val caseIndex: Int,
) : EventRecord
