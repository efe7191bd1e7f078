/*
 * Compares the lowercased toString of a value with each StopMode entry; null or no match returns
 * null.
 */
package io.bidmachine.plus.mediation

internal object StopModeFinder {

    fun findIgnoreCase(value: Any?): StopMode? {
        if (value == null) return null
        val lower = value.toString().lowercase()
        return StopMode.entries.find { lower == it.toString().lowercase() }
    }
}
