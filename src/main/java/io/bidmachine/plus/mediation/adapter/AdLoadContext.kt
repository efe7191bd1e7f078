/*
 * Holds what a load call receives: context, ad unit, an optional price floor and previous eCPM,
 * and a banner size read through getBannerSize.
 */
package io.bidmachine.plus.mediation.adapter

import android.content.Context
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.mediation.auction.models.AdUnit

public class AdLoadContext public constructor(
    public val context: Context,
    public val pricefloor: Double?,
    public val adUnit: AdUnit,
    private val optBannerSize: BannerAdSize?,
    public val previousEcpm: Double? = null,
) {

    public fun getBannerSize(): BannerAdSize {
        // Throws IllegalArgumentException when the object was built without a banner size.
        return optBannerSize ?: throw IllegalArgumentException("bannerSize requested for a non-banner ad type")
    }

}
