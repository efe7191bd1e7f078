/*
 * Finds the NetworkKind whose toString matches the value's toString, ignoring case; null or no
 * match gives null.
 */
package io.bidmachine.plus.mediation

object IgnoreCaseTypeFinder {

    fun findIgnoreCase(value: Any?): NetworkKind? {
        if (value == null) return null
        val strValue = value.toString().lowercase()
        return NetworkKind.entries.find {
            strValue == it.toString().lowercase()
        }
    }
}
