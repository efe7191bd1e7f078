/*
 * Models one RTB round: type, execution, token timeout and demands are required, while id, round
 * timeout, price floor and extra may be null.
 */
package io.bidmachine.plus.mediation

data class RtbRound(
    @JvmField val type: AdSource, @JvmField val execution: Execution, @JvmField val tokenTimeoutMs: Int,
    @JvmField val demands: List<String>,
    @JvmField val id: String?, @JvmField val roundTimeoutMs: Int?, @JvmField val pricefloor: Double?,
    @JvmField val extra: Map<String, Any?>?,
) {
    companion object {
        /**
         * BASE_KEYS holds the four required keys, and ALL_KEYS adds the four optional ones.
         */
        @JvmField
        val BASE_KEYS = hashSetOf("type", "execution", "token_timeout_ms", "demands")
        @JvmField
        val ALL_KEYS = hashSetOf("type", "execution", "token_timeout_ms", "demands", "id", "round_timeout_ms", "pricefloor", "extra")
    }
}
