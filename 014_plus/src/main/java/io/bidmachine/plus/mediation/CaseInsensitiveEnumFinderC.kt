/*
 * Returns the KindC whose toString equals value's string ignoring case, or null if value is null
 * or nothing matches.
 */
package io.bidmachine.plus.mediation

object CaseInsensitiveEnumFinderC {
    @JvmStatic
    fun find(value: Any?): KindC? {
        value ?: return null
        return KindC.entries.firstOrNull { it.toString().lowercase() == value.toString().lowercase() }
    }
}
