/*
 * Loop settings: a LoopHolder delay strategy plus an optional frequency, a list of delays in
 * milliseconds and a backoff-after count.
 */
package io.bidmachine.plus.mediation

@UnstableMediationAPI
data class LoopConfig(
    val delayStrategy: LoopHolder,
    val frequencyMs: Int?,
    val delaysMs: List<Int>?,
    val backoffAfter: Int?,
) {
    override fun toString(): String =
        "Loop(delayStrategy=$delayStrategy, frequencyMs=$frequencyMs, delaysMs=$delaysMs, backoffAfter=$backoffAfter)"

    internal companion object {
        @JvmField
        internal val delayStrategyKeys = hashSetOf("delay_strategy")
        /**
         * delay_strategy is the only key in delayStrategyKeys. The other three keys map to
         * nullable fields.
         */
        internal val allowedKeys = hashSetOf("delay_strategy", "frequency_ms", "delays_ms", "backoff_after")
    }
}
