/*
 * Returns the MatchType whose toString equals value's string ignoring case, or null if value is
 * null or nothing matches.
 */
package io.bidmachine.plus.mediation

object CaseInsensitiveEnumFinder {
    @JvmStatic
    fun find(value: Any?): MatchType? {
        value ?: return null
        return MatchType.entries.firstOrNull { it.toString().lowercase() == value.toString().lowercase() }
    }
}
