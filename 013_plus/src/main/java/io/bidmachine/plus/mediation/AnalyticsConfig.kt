/*
 * Holds an optional list of analytics monitors, defaulting to an empty list.
 */
package io.bidmachine.plus.mediation

public data class AnalyticsConfig(
  val monitors: List<AnalyticsMonitor>? = emptyList(),
) {
  public companion object {}
}
