/*
 * Compares the lowercased toString of a value with each Status in Status.all; null or no match
 * returns null.
 */
package io.bidmachine.plus.mediation

internal object StatusFinder {

    fun findIgnoreCase(value: Any?): Status? {
        if (value == null) return null
        val lower = value.toString().lowercase()
        return Status.all.find { lower == it.toString().lowercase() }
    }
}
