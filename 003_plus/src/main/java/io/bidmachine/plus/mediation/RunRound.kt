/*
 * Round action that carries one BidInput to be run as a round.
 */
package io.bidmachine.plus.mediation

internal data class RunRound(val round: BidInput) : RoundAction
