/*
 * Matches the name's toString, ignoring case, against each DelayStrategy entry's toString; a null
 * name or no match returns null.
 */
package io.bidmachine.plus.mediation

import java.util.Locale

object DelayStrategyFinder {
    @JvmStatic
    fun findByName(name: Any?): DelayStrategy? {
        val targetName: String = name?.toString()?.lowercase(Locale.ROOT) ?: return null
        return DelayStrategy.entries.find { entry ->
            targetName == entry.toString().lowercase(Locale.ROOT)
        }
    }
}
