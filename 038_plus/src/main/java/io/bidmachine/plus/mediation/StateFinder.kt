/*
 * Returns the StateKind whose toString matches the input's toString ignoring case, or null
 * otherwise.
 */
package io.bidmachine.plus.mediation

internal object StateFinder {
    fun findIgnoreCase(segmentedAd: Any?): StateKind? {
        if (segmentedAd == null) return null
        val query = segmentedAd.toString().lowercase()
        return StateKind.entries.firstOrNull { it.toString().lowercase() == query }
    }
}
