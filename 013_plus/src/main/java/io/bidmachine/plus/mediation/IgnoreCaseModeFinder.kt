/*
 * Finds the ReasonCode whose toString matches the value's toString ignoring case; null or no match
 * gives null.
 */
package io.bidmachine.plus.mediation

object IgnoreCaseModeFinder {

    fun findIgnoreCase(value: Any?): ReasonCode? {
        if (value == null) return null
        val strValue = value.toString().lowercase()
        return ReasonCode.entries.find {
            strValue == it.toString().lowercase()
        }
    }
}
