/*
 * Finds the AdFormat whose string form matches the value's regardless of case, or null for null or
 * unmatched input.
 */
package io.bidmachine.plus.mediation

internal object AdFormatLookup {
    fun find(value: Any?): AdFormat? {
        return if (value != null) {
            val v = value.toString().lowercase()
            AdFormat.entries.firstOrNull { v == it.toString().lowercase() }
        } else {
            null
        }
    }
}
