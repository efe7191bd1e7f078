package io.bidmachine.plus.mediation

internal object ModeParser {
    // Case-insensitive lookup of a mode by its string form.
    fun findByName(input: Any?): Mode? {
        // Null input returns null; otherwise the match ignores case, so "ABC" and "abc" find the
        // same mode.
        val stringify = input
            ?.toString()
            ?.lowercase()
            ?: return null
        return Mode.values().firstOrNull { stringify == it.toString().lowercase() }
    }

}
