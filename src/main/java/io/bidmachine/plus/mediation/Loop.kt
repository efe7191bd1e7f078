/*
 * A retry loop setting: delay strategy, optional fixed frequency, optional delay list and backoff
 * threshold, plus the key names accepted for them.
 */
package io.bidmachine.plus.mediation

data class Loop(
    val delayStrategy: LoopHolder,
    val frequencyMs: Int?,
    val delaysMs: List<Int>?,
    val backoffAfter: Int?
) {
    companion object {
        private val allKeys = hashSetOf(
            "delay_strategy",
            "frequency_ms",
            "delays_ms",
            "backoff_after"
        )

        val delayKeys = hashSetOf(
            "delay_strategy"
        )
    }
}
