/*
 * Holds a single gate identifier string as an immutable value.
 */
package io.bidmachine.plus.mediation

data class GotoGate(
        val gateId: String,
)
