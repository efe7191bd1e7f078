/*
 * Finds the StopConditionType whose text matches the value's text, ignoring case under
 * Locale.ROOT; it returns null for null or unmatched values.
 */
package io.bidmachine.plus.mediation

import java.util.Locale

internal fun findByName(value: Any?): StopConditionType? {
    if (value == null) {
        return null
    }
    val normalized = value.toString().lowercase(Locale.ROOT)
    for (adType in StopConditionType.all) {
        if (normalized == adType.toString().lowercase(Locale.ROOT)) {
            return adType
        }
    }
    return null
}
