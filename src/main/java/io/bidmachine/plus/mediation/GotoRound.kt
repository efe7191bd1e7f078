/*
 * Holds a single round identifier string as an immutable value.
 */
package io.bidmachine.plus.mediation

data class GotoRound(
        val roundId: String,
)
