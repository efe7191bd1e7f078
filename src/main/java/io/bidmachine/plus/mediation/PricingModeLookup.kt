/*
 * Finds the PricingMode whose string form equals the value's string form, ignoring case. A null
 * value or no match gives null.
 */
package io.bidmachine.plus.mediation

object PricingModeLookup {

    fun findByName(name: Any?): PricingMode? {
        if (name == null) {
            return null
        }
        val searchValue = name.toString().lowercase()
        return PricingMode.entries.find { searchValue == it.toString().lowercase() }
    }

}
