package io.bidmachine.plus.mediation

object DelayStrategyLookup {

    /** Finds the entry whose name matches [value], ignoring case. */
    fun parseIgnoreCase(value: Any?): LoopHolder? {
        // Case-insensitive match on entry names; unknown text yields null.
        return LoopHolder.entries.firstOrNull {
            it.toString().lowercase() == value?.toString()?.lowercase()
        }
    }
}
