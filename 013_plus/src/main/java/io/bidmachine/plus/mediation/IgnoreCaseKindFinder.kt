/*
 * Finds the StopReason whose toString matches the value's toString ignoring case; null or no match
 * gives null.
 */
package io.bidmachine.plus.mediation

object IgnoreCaseKindFinder {

    fun findIgnoreCase(value: Any?): StopReason? {
        if (value == null) return null
        val strValue = value.toString().lowercase()
        return StopReason.entries.find {
            strValue == it.toString().lowercase()
        }
    }
}
