/*
 * Finds the AdFormat whose toString matches the value's string ignoring case; null input or no
 * match gives null.
 */
package io.bidmachine.plus.mediation

internal object AdFormatParser {

    @JvmStatic
    fun parseAdFormat(value: Any?): AdFormat? {
        return value?.toString()?.lowercase()?.let {
            @Suppress("WRONG_ENUM_USAGE")
            AdFormat.entries.firstOrNull { format -> it == format.toString().lowercase() }
        }
    }
}
