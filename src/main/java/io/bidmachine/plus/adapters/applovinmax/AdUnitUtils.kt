/*
 * Two AdUnit extensions: one demands a non-blank ad_unit_id, and the other flattens the nested
 * "parameters" object into a string map.
 */
package io.bidmachine.plus.adapters.applovinmax

import io.bidmachine.plus.mediation.auction.models.AdUnit
import org.json.JSONObject

/**
 * Reads the AppLovin-specific parameters nested inside an [AdUnit]'s extra payload.
 */

internal fun AdUnit.adUnitId(): String {
    // A missing extra, a missing key and a blank value all fail requireNotNull, which throws
    // IllegalArgumentException naming the unit's uid.
    return requireNotNull(
        extra?.optString("ad_unit_id")
            ?.takeIf(String::isNotBlank)
    ) { "AdUnit ${this.uid} carries no ad_unit_id" }
}

internal fun AdUnit.adUnitParameters(): Map<String, String> {
    val extra = extra ?: return emptyMap()
    val parameters = extra.optJSONObject("parameters") ?: return emptyMap()
    return parameters.keys()
        .asSequence()
        .mapNotNull { key ->
            val value = parameters.optString(key).takeIf(String::isNotBlank) ?: return@mapNotNull null
            key to value
        }
        .toMap()
}
