/*
 * Holds one parsed CPM round: its network type, parallel or sequential execution, mediation units,
 * and an optional id, timeout, floor and extras.
 */
package io.bidmachine.plus.mediation

@UnstableMediationAPI
internal data class CpmRound(
    @JvmField val type: AdNetworkType,
    @JvmField val execution: RoundType,
    @JvmField val units: List<MediationUnit>,
    @JvmField val id: String?,
    @JvmField val roundTimeoutMs: Int?,
    @JvmField val priceFloor: Double?,
    @JvmField val extra: Map<String, Any?>?,
) {
    override fun toString(): String =
        "CpmRound(type=$type, execution=$execution, units=$units, id=$id, roundTimeoutMs=$roundTimeoutMs, " +
            "pricefloor=$priceFloor, extra=$extra)"

    internal companion object {
        @JvmField
        internal val requiredKeys = hashSetOf("type", "execution", "units")
        @JvmField
        internal val allowedKeys = hashSetOf("type", "execution", "units", "id", "round_timeout_ms", "pricefloor", "extra")
    }
}
