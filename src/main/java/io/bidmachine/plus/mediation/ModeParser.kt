package io.bidmachine.plus.mediation

/**
 * Resolves a value to the [StopMode] whose string form matches it,
 * ignoring case. A `null` or unknown value returns `null`.
 */
internal object ModeParser {
    @JvmStatic
    fun parse(rawValue: Any?): StopMode? {
        // Any value is compared through its toString form; null returns null right away.
        val value = rawValue?.toString() ?: return null
        val normalized = value.lowercase()
        // The first entry whose lowercased string matches wins, so entries differing only by case
        // resolve to the earlier one.
        return StopMode.entries.firstOrNull { it.toString().lowercase() == normalized }
    }
}
