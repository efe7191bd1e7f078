package io.bidmachine.plus.mediation

/**
 * Round action that carries the stop conditions to check.
 */
internal data class EvaluateStops(val stops: StopConditions) : RoundAction
