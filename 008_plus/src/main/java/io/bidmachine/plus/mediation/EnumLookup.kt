/*
 * Maps any value to a Mode entry by comparing lowercased toString forms; null input or no match
 * yields null.
 */
package io.bidmachine.plus.mediation

/**
 * Case-insensitive enum name lookup.
 */
internal object EnumLookup {
    internal fun findByName(raw: Any?): Mode? {
        if (raw == null) {
            return null
        }

        fun String.lowered(): String = this.lowercase()

        val needle = raw.toString().lowered()
        // For example, raw "ABC" and an entry printing "Abc" both lower to "abc" and match; the
        // first matching entry in declaration order wins.
        return Mode.entries.firstOrNull { it.toString().lowered() == needle }
    }
}
