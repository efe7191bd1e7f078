/*
 * Finds the ChangeKind whose toString matches the value's toString ignoring case; null or no match
 * gives null.
 */
package io.bidmachine.plus.mediation

object IgnoreCaseEnumFinder {

    fun findIgnoreCase(value: Any?): ChangeKind? {
        if (value == null) return null
        val strValue = value.toString().lowercase()
        return ChangeKind.entries.find {
            strValue == it.toString().lowercase()
        }
    }
}
