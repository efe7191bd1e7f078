/*
 * Round action carrying one MediationEvent as its only data.
 */
package io.bidmachine.plus.mediation

data class RunRound(val round: MediationEvent) : RoundAction
