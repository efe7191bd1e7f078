/*
 * Maps a raw value to the StopConditionType whose string form matches ignoring case; null input or
 * no match gives null.
 */
package io.bidmachine.plus.mediation

internal object StopReasonLookup {
    fun findStopReason(raw: Any?): StopConditionType? {
        if (raw == null) return null
        val key = raw.toString().lowercase()
        return StopConditionType.entries.firstOrNull { key == it.toString().lowercase() }
    }
}
