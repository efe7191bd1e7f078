/*
 * Loop settings: a required DelayStrategy plus nullable frequencyMs, delaysMs and backoffAfter
 * values.
 */
package io.bidmachine.plus.mediation

data class LoopConfig(
    val delayStrategy: DelayStrategy,
    val frequencyMs: Int?,
    val delaysMs: List<Int>?,
    val backoffAfter: Int?
) {
    override fun toString(): String =
        "Loop(delayStrategy=$delayStrategy, frequencyMs=$frequencyMs, delaysMs=$delaysMs, backoffAfter=$backoffAfter)"

    companion object {
        /**
         * delayStrategyKeys holds only "delay_strategy"; allowedKeys lists the four snake_case
         * names that line up with the properties above.
         */
        val delayStrategyKeys = hashSetOf(
            "delay_strategy"
        )
        val allowedKeys = hashSetOf(
            "delay_strategy",
            "frequency_ms",
            "delays_ms",
            "backoff_after"
        )
    }
}
