/*
 * Finds the AdNetworkType whose string form equals the value's string form, ignoring case. A null
 * value or no match gives null.
 */
package io.bidmachine.plus.mediation

object TypeLookup {

    @JvmStatic
    fun findByName(name: Any?): AdNetworkType? {
        if (name == null) {
            return null
        }
        val searchValue = name.toString().lowercase()
        return AdNetworkType.entries.find { searchValue == it.toString().lowercase() }
    }

}
