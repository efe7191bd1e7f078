/*
 * Finds a stop condition type by case-insensitive name match; unknown or null input gives null.
 */
package io.bidmachine.plus.mediation

internal object StopConditionTypeLookup {
    @JvmStatic
    fun findByName(value: Any?): StopConditionType? {
        return StopConditionType.all.firstOrNull { it.toString().lowercase() == value?.toString()?.lowercase() }
    }
}
