/*
 * Finds the BidType2 whose toString matches the value's toString ignoring case; null or no match
 * gives null.
 */
package io.bidmachine.plus.mediation

object IgnoreCaseStateFinder {

    fun findIgnoreCase(value: Any?): BidType2? {
        if (value == null) return null
        val strValue = value.toString().lowercase()
        return BidType2.entries.find {
            strValue == it.toString().lowercase()
        }
    }
}
