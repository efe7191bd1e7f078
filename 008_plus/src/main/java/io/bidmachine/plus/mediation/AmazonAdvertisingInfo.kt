/*
 * Holds an advertising id and limit-ad-tracking flag as an AdvertisingInfo, and gives them a
 * labelled string form.
 */
package io.bidmachine.plus.mediation

internal data class AmazonAdvertisingInfo(
    override val advertisingId: String,
    private val limitAdTrackingEnabled: Boolean,
) : AdvertisingInfo {
    override val isLimitAdTrackingEnabled: Boolean get() = limitAdTrackingEnabled

    override fun toString(): String =
        "Amazon(advertisingId=$advertisingId, isLimitAdTrackingEnabled=$limitAdTrackingEnabled)"
}
