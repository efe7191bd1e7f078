/*
 * Returns the KindB whose toString equals value's string ignoring case, or null if value is null
 * or nothing matches.
 */
package io.bidmachine.plus.mediation

object CaseInsensitiveEnumFinderB {
    @JvmStatic
    fun find(value: Any?): KindB? {
        value ?: return null
        return KindB.entries.firstOrNull { it.toString().lowercase() == value.toString().lowercase() }
    }
}
