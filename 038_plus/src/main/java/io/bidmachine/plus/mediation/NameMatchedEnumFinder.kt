/*
 * Returns the first NameMatchedType whose toString() equals the input's string, ignoring case;
 * null input or no match gives null.
 */
package io.bidmachine.plus.mediation

internal object NameMatchedEnumFinder {

    fun findByName(name: Any?): NameMatchedType? {
        val key = name?.toString()?.lowercase() ?: return null

        return NameMatchedType.entries.firstOrNull { type ->
            val enumName = type.toString()
            enumName.lowercase() == key
        }
    }
}
