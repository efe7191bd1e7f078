package io.bidmachine.plus.mediation

data class RtbRound(
    val type: AdSource, val execution: Execution, val tokenTimeoutMs: Int,
    val demands: List<RtbDemand>,
    val id: String?, val roundTimeoutMs: Int?, val pricefloor: Double?,
    val extra: Map<String, Any?>?,
) {
    companion object {
        /**
         * BASE_KEYS lists the four keys backing non-null fields; ALL_KEYS adds the four nullable
         * ones.
         */
        val BASE_KEYS = hashSetOf("type", "execution", "token_timeout_ms", "demands")
        val ALL_KEYS = hashSetOf("type", "execution", "token_timeout_ms", "demands", "id", "round_timeout_ms", "pricefloor", "extra")
    }
}
