/*
 * Adds an ad to the owner's liveAds, attaching it to the tree for adapterKey when one exists. It
 * then reports whether that tree now tracks the ad as ready or reserved.
 */
package io.bidmachine.plus.mediation

internal class NetworkAvailabilityCheck(
    private val owner: AdEventMarkerImpl,
    private val adapterKey: String,
    private val ad: MediationAd,
) {
    fun check(): Boolean {
        val adTree = owner.trees[adapterKey]
        val leaves = owner.liveAds
        leaves.addAll(if (adTree != null) (adTree as AdTreeImpl).attach(listOf(ad)) else listOf(ad))
        val trackedAds = if (adTree != null) {
            val treeImpl = adTree as AdTreeImpl
            treeImpl.readyAds + treeImpl.reservedAds
        } else {
            null
        }
        // Without a tree for the key, the result is always false.
        return (trackedAds ?: emptySet()).contains(ad)
    }
}
