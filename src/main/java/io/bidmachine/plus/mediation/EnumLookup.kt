/*
 * Returns the NetworkType whose toString matches the value's text, ignoring case, or null.
 */
package io.bidmachine.plus.mediation

internal object EnumLookup {

    @JvmStatic
    fun findIgnoreCase(value: Any?): NetworkType? {
        val str = value?.toString()?.lowercase() ?: return null
        return NetworkType.entries.firstOrNull { str == it.toString().lowercase() }
    }
}
