/*
 * Holds what one myTarget load needs: the slot, an optional bid id, an optional mediation tag and
 * the filled ad.
 */
package io.bidmachine.plus.adapters.mytarget

import io.bidmachine.plus.mediation.ads.FilledAd

internal data class LoadParams(
    val slotId: Int,
    val bidId: String?,
    val mediation: String?,
    val filledAd: FilledAd,
)
