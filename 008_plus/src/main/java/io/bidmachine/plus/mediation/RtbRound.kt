package io.bidmachine.plus.mediation

/**
 * Shared by requiredKeys and allKeys; renaming one changes what a round must or may carry.
 */
private const val K_TYPE = "type"
private const val K_EXECUTION = "execution"
private const val K_TOKEN_TIMEOUT_MS = "token_timeout_ms"
private const val K_DEMANDS = "demands"
private const val K_ID = "id"
private const val K_ROUND_TIMEOUT_MS = "round_timeout_ms"
private const val K_PRICEFLOOR = "pricefloor"
private const val K_EXTRA = "extra"

/** A round in the RTB shape. */
data class RtbRound(
    val type: RoundType,
    val execution: ExecutionMode,
    val tokenTimeoutMs: Int,
    val demands: List<RtbDemandRef>,
    val id: String? = null,
    val roundTimeoutMs: Int? = null,
    val pricefloor: Double? = null,
    val extra: Map<String, Any?>? = null,
) {
    /**
     * allKeys holds requiredKeys plus the four keys of the defaulted constructor parameters.
     */
    companion object {
        /** Wire keys that every RTB round carries. */
        internal val requiredKeys: Set<String> =
            hashSetOf(K_TYPE, K_EXECUTION, K_TOKEN_TIMEOUT_MS, K_DEMANDS)

        /** Every wire key an RTB round may carry. */
        internal val allKeys: Set<String> = hashSetOf(
            K_TYPE, K_EXECUTION, K_TOKEN_TIMEOUT_MS, K_DEMANDS,
            K_ID, K_ROUND_TIMEOUT_MS, K_PRICEFLOOR, K_EXTRA,
        )
    }
}
