package io.bidmachine.plus.mediation

@UnstableMediationAPI
data class AmazonAdvertisingInfo(
    val advertisingId: String,
    val isLimitAdTrackingEnabled: Boolean,
) : Describable {
    /**
     * The Describable contract is met by reusing the advertising ID as the name and the
     * limit-tracking flag as the active state.
     */
    override val name: String
        get() = advertisingId
    override val isActive: Boolean
        get() = isLimitAdTrackingEnabled

    override fun toString(): String =
        "Amazon(advertisingId=$advertisingId, isLimitAdTrackingEnabled=$isLimitAdTrackingEnabled)"
}
