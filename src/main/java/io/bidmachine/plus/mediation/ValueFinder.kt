/*
 * Finds the ValueType whose toString equals the name's toString, ignoring case under Locale.ROOT;
 * a null name or no match returns null.
 */
package io.bidmachine.plus.mediation

import java.util.Locale

object ValueFinder {
    @JvmStatic
    fun findByName(name: Any?): ValueType? {
        val targetName: String = name?.toString()?.lowercase(Locale.ROOT) ?: return null
        return ValueType.entries.find { entry ->
            targetName == entry.toString().lowercase(Locale.ROOT)
        }
    }
}
