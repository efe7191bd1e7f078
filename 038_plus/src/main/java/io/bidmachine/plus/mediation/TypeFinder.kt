/*
 * Returns the TypeKind whose toString matches the input's toString ignoring case, or null
 * otherwise.
 */
package io.bidmachine.plus.mediation

internal object TypeFinder {
    fun findIgnoreCase(segmentedAd: Any?): TypeKind? {
        if (segmentedAd == null) return null
        val query = segmentedAd.toString().lowercase()
        return TypeKind.entries.firstOrNull { it.toString().lowercase() == query }
    }
}
