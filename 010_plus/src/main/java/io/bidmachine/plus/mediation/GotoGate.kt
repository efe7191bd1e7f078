/*
 * Carries one gate identifier string as an immutable value.
 */
package io.bidmachine.plus.mediation

internal data class GotoGate(
    val gateId: String
)
