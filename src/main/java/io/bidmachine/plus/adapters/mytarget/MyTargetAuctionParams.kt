package io.bidmachine.plus.adapters.mytarget

import android.app.Activity
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.auction.models.AdUnit

/**
 * What one auction load needs: the activity it was asked from, its ad unit and the slot params
 * built from the unit ([LoadParams], or [BannerLoadParams] for a banner). The price is the unit's
 * floor.
 */
internal class MyTargetAuctionParams<T>(
    val activity: Activity,
    override val adUnit: AdUnit,
    val params: T,
) : AdAuctionParams {
    /**
     * Null when the unit has no floor.
     */
    override val price: Double? get() = adUnit.pricefloor

    /**
     * The activity and the unit are left out of the string.
     */
    override fun toString(): String = "MyTargetAuctionParams(params=$params)"
}
