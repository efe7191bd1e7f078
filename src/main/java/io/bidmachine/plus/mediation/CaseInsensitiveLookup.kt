/*
 * Finds the PricingMode whose toString matches the value's toString ignoring case, otherwise null.
 */
package io.bidmachine.plus.mediation

internal object CaseInsensitiveLookup {
    @JvmStatic
    fun find(value: Any?): PricingMode? {
        val target = value?.toString()?.lowercase() ?: return null
        return PricingMode.values().firstOrNull { it.toString().lowercase() == target }
    }
}
