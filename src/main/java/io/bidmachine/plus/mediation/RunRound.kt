/*
 * Wraps a Round as a Marker value, and equality follows the wrapped round.
 */
package io.bidmachine.plus.mediation

data class RunRound(val round: Round) : Marker
