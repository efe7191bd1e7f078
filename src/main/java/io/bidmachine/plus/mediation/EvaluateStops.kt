/*
 * Marker carrying one StopConditions value; equality and hashing follow it.
 */
package io.bidmachine.plus.mediation

internal data class EvaluateStops(val stops: StopConditions) : Marker
