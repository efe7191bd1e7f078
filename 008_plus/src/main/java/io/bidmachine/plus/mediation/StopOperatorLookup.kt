/*
 * Maps a raw value to the StopOperator whose string form matches ignoring case; null input or no
 * match gives null.
 */
package io.bidmachine.plus.mediation

internal object StopOperatorLookup {
    fun findStopOperator(raw: Any?): StopOperator? {
        if (raw == null) return null
        val key = raw.toString().lowercase()
        return StopOperator.entries.firstOrNull { key == it.toString().lowercase() }
    }
}
