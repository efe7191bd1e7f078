/*
 * Describes an ad by network name, optional eCPM and dsp, revenue precision, and string extras
 * that are empty by default.
 */
package io.bidmachine.plus.mediation.ads

import io.bidmachine.plus.RevenuePrecision

public data class DemandAd(
    val networkName: String,
    val ecpm: Double?,
    val dsp: String?,
    val precision: RevenuePrecision,
    val extras: Map<String, String> = emptyMap(),
)
