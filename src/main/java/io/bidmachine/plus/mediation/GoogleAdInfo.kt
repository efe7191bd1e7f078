/*
 * Holds an advertising ID and its limit-ad-tracking flag, exposing them through Describable and
 * comparing by both values.
 */
package io.bidmachine.plus.mediation

class GoogleAdInfo(
    val advertisingId: String,
    val limitAdTrackingEnabled: Boolean,
) : Describable {
    override fun getName(): String = advertisingId
    /**
     * isActive reports the limit-ad-tracking flag itself, so it is true when tracking is limited.
     */
    override fun isActive() = limitAdTrackingEnabled

    override fun toString(): String = "Google(advertisingId=$advertisingId, isLimitAdTrackingEnabled=$limitAdTrackingEnabled)"

    override fun hashCode(): Int {
        var result = advertisingId.hashCode()
        result = 31 * result + limitAdTrackingEnabled.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GoogleAdInfo) return false
        if (advertisingId != other.advertisingId) return false
        if (limitAdTrackingEnabled != other.limitAdTrackingEnabled) return false
        return true
    }
}
