/*
 * Destroys an ad through its owner; an always-exposed ad is destroyed only if it was still in the
 * owner's liveAds and is removed from it.
 */
package io.bidmachine.plus.mediation

internal class AdRemovalTask(
    private val ad: MediationAd,
    private val owner: AdEventMarkerImpl,
) {
    fun run() {
        if (!ad.alwaysExpose || owner.liveAds.remove(ad)) {
            owner.destroy(ad)
        }
    }
}
