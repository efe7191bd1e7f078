package io.bidmachine.plus.mediation

/**
 * Resolves a value to the [AdFormat] whose string form matches it,
 * ignoring case. A `null` or unknown value returns `null`.
 */
internal object ModeParser {
    fun parse(rawValue: Any?): AdFormat? {
        // Any value is compared through its toString form; null returns null right away.
        val value = rawValue?.toString() ?: return null
        val normalized = value.lowercase()
        // The first entry whose lowercased string matches wins, so entries differing only by case
        // resolve to the earlier one.
        return AdFormat.entries.firstOrNull { it.toString().lowercase() == normalized }
    }
}
