/*
 * Carries an advertising id and a limit-tracking flag, exposed through Describable as the name and
 * the active state.
 */
package io.bidmachine.plus.mediation

@UnstableMediationAPI
data class AmazonAdvertisingInfo(
    val advertisingId: String,
    val isLimitAdTrackingEnabled: Boolean,
) : Describable {
    override fun getName(): String = advertisingId
    /**
     * True here means ad tracking is limited.
     */
    override fun isActive(): Boolean = isLimitAdTrackingEnabled

    override fun toString(): String =
        "Amazon(advertisingId=$advertisingId, isLimitAdTrackingEnabled=$isLimitAdTrackingEnabled)"
}
