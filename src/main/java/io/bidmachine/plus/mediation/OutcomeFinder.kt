/*
 * Compares the lowercased toString of a value with each Outcome entry; null or no match returns
 * null.
 */
package io.bidmachine.plus.mediation

internal object OutcomeFinder {

    fun findIgnoreCase(value: Any?): Outcome? {
        if (value == null) return null
        val lower = value.toString().lowercase()
        return Outcome.entries.find { lower == it.toString().lowercase() }
    }
}
