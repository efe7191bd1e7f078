/*
 * Maps a raw value to the CaseType whose string form matches ignoring case, or null.
 */
package io.bidmachine.plus.mediation

internal object CaseTypeLookup {
    fun findCaseType(raw: Any?): CaseType? {
        if (raw == null) return null
        val key = raw.toString().lowercase()
        return CaseType.entries.firstOrNull { key == it.toString().lowercase() }
    }
}
