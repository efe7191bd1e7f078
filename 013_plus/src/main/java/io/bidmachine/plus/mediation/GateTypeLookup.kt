package io.bidmachine.plus.mediation

object GateTypeLookup {

    /** Finds the entry whose name matches [value], ignoring case. */
    fun parseIgnoreCase(value: Any?): GateType? {
        // Returns null when nothing matches, including a null value, since no entry name compares
        // equal to null.
        return GateType.entries.firstOrNull {
            it.toString().lowercase() == value?.toString()?.lowercase()
        }
    }
}
