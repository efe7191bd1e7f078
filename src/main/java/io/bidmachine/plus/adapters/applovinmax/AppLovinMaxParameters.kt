/*
 * Holds the config values that collectParams parses and init consumes.
 */
package io.bidmachine.plus.adapters.applovinmax

import io.bidmachine.plus.mediation.adapter.AdapterParameters

data class AppLovinMaxParameters(
    val sdkKey: String,
    val adUnitIds: List<String>?,
    val disableB2bAdUnitIds: String?
) : AdapterParameters
