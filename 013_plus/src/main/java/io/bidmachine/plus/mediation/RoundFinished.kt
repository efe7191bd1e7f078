/*
 * Mediation state holding the ad unit update produced by a finished round.
 */
package io.bidmachine.plus.mediation

internal data class RoundFinished(val result: AdUnitUpdate) : MediationState
