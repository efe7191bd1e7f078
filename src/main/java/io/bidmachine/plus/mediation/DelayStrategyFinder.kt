/*
 * Finds the LoopHolder entry whose toString equals the input's ignoring case; a null input or no
 * match gives null.
 */
package io.bidmachine.plus.mediation

internal object DelayStrategyFinder {
    @JvmStatic
    fun findIgnoreCase(segmentedAd: Any?): LoopHolder? {
        if (segmentedAd == null) return null
        val query = segmentedAd.toString().lowercase()
        return LoopHolder.entries.firstOrNull { it.toString().lowercase() == query }
    }
}
