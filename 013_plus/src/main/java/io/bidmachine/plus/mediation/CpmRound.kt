/*
 * Describes a CPM round: its type, execution, integration units, and an optional id, timeout,
 * pricefloor and extra values.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.models.RoundExecution

public data class CpmRound(
  val type: RoundType.Cpm,
  val execution: RoundExecution,
  val units: List<IntegrationPath>,
  val id: String? = null,
  val roundTimeoutMs: Int? = null,
  val pricefloor: Double? = null,
  val extra: Map<String, Any?>? = null,
) {
  public companion object {
    /**
     * Names the three properties that have no default; ALL_KEYS below lists every property, with
     * round_timeout_ms in snake_case.
     */
    @JvmField
    public val REQUIRED_KEYS: HashSet<String> = hashSetOf("type", "execution", "units")

    @JvmField
    public val ALL_KEYS: HashSet<String> =
      hashSetOf("type", "execution", "units", "id", "round_timeout_ms", "pricefloor", "extra")
  }
}
