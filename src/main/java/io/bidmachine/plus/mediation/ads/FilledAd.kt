/*
 * Records a filled ad's network, optional eCPM and DSP, revenue precision and string extras.
 */
package io.bidmachine.plus.mediation.ads

import io.bidmachine.plus.RevenuePrecision

data class FilledAd(
    val networkName: String,
    val ecpm: Double?,
    val dsp: String?,
    val precision: RevenuePrecision,
    val extras: Map<String, String> = emptyMap()
)
