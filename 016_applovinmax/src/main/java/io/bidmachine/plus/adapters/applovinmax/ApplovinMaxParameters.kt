/*
 * Holds the settings parseConfigParam reads from config JSON; null fields mean absent.
 */
package io.bidmachine.plus.adapters.applovinmax

import io.bidmachine.plus.mediation.adapter.AdapterParameters

internal data class ApplovinMaxParameters(
    val sdkKey: String,
    val adUnitIds: List<String>?,
    val disableB2bAdUnitIds: String?,
) : AdapterParameters
