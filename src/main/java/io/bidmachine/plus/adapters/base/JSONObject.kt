/*
 * Adds a string lookup on a nullable JSONObject that returns null when nothing usable is found.
 */
package io.bidmachine.plus.adapters.base

import io.bidmachine.plus.internal.annotation.InternalBidMachineApi

import org.json.JSONObject

@InternalBidMachineApi
fun JSONObject?.optNonBlankString(key: String): String? {
    // optString gives an empty string for a missing key, so takeIf turns missing and blank values
    // into null.
    return this?.optString(key)?.takeIf(String::isNotBlank)
}
