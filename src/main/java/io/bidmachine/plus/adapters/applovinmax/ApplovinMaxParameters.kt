package io.bidmachine.plus.adapters.applovinmax

import io.bidmachine.plus.mediation.adapter.AdapterParameters

/**
 * Configuration parsed from the Applovin MAX network config JSON.
 *
 * @property sdkKey the Applovin MAX SDK key used for SDK initialization.
 * @property adUnitIds the ad unit ids passed to SDK initialization (optional).
 * @property disableB2bAdUnitIds value set as the SDK's `disable_b2b_ad_unit_ids` extra parameter (optional).
 */
data class ApplovinMaxParameters(
    val sdkKey: String,
    val adUnitIds: List<String>?,
    val disableB2bAdUnitIds: String?,
) : AdapterParameters
