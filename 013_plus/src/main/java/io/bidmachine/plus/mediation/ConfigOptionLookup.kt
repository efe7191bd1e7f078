package io.bidmachine.plus.mediation

object ConfigOptionLookup {

    /** Finds the entry whose name matches [value], ignoring case. */
    fun parseIgnoreCase(value: Any?): ConfigOption? {
        // Returns null for null or unknown input rather than throwing like valueOf.
        return ConfigOption.entries.firstOrNull {
            it.toString().lowercase() == value?.toString()?.lowercase()
        }
    }
}
