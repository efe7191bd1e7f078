package io.bidmachine.plus.mediation

@UnstableMediationAPI
data class CpmRound(
    val type: AdNetworkType,
    val execution: RoundType,
    val units: List<*>,
    val id: String?,
    val roundTimeoutMs: Int?,
    val priceFloor: Double?,
    val extra: Map<String, Any?>?,
) {
    /**
     * The text says "pricefloor" rather than the property name, matching the config key in
     * allowedKeys.
     */
    override fun toString(): String =
        "CpmRound(type=$type, execution=$execution, units=$units, id=$id, roundTimeoutMs=$roundTimeoutMs, " +
            "pricefloor=$priceFloor, extra=$extra)"

    internal companion object {
        /**
         * Parsing must reject a round missing any of these; every requiredKeys entry also appears
         * in allowedKeys.
         */
        internal val requiredKeys = hashSetOf("type", "execution", "units")
        internal val allowedKeys = hashSetOf("type", "execution", "units", "id", "round_timeout_ms", "pricefloor", "extra")
    }
}
