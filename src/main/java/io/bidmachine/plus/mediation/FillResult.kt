/*
 * Bundles a filled ad with its adapter object, event contexts and placement flags.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.stats.models.BidType

internal data class FillResult(
    val treeContext: TreeEventContext,
    val eventContext: EventContext,
    val ad: AdapterAdObject,
    val filledAd: FilledAd,
    val placementId: String,
    val exposed: Boolean,
    val notifyOnLoaded: Boolean,
    val bidType: BidType
) {

    /**
     * For CPM bids the ad's reported eCPM is used when present; otherwise, including for every
     * non-CPM bid, the bid's cpm from the event context is used.
     */
    val price: Double
        get() = filledAd.ecpm?.takeIf { bidType == BidType.CPM } ?: eventContext.cpm

}
