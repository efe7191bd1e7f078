/*
 * Maps a raw value to the ValueType whose string form matches ignoring case, or null.
 */
package io.bidmachine.plus.mediation

internal object ValueTypeLookup {
    fun findValueType(raw: Any?): ValueType? {
        if (raw == null) return null
        val key = raw.toString().lowercase()
        return ValueType.entries.firstOrNull { key == it.toString().lowercase() }
    }
}
