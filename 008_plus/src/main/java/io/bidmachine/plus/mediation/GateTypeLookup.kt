/*
 * Maps a raw value to the GateType whose string form matches ignoring case, or null.
 */
package io.bidmachine.plus.mediation

internal object GateTypeLookup {
    fun findGateType(raw: Any?): GateType? {
        if (raw == null) return null
        val key = raw.toString().lowercase()
        return GateType.entries.firstOrNull { key == it.toString().lowercase() }
    }
}
