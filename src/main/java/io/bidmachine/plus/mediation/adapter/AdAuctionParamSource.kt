package io.bidmachine.plus.mediation.adapter

import android.app.Activity

import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.auction.models.AdUnit

/**
 * Simple holder of the common information needed for an adapter to load an ad for an [AdUnit].
 */
class AdAuctionParamSource(
    val activity: Activity,
    val pricefloor: Double?,
    val adUnit: AdUnit,
    private val logger: Logger,
    private val optBannerSize: BannerAdSize?,
    val previousEcpm: Double? = null
) {

    /**
     * Returns a [BannerAdSize] if this [AdUnit] is a banner, throws [IllegalArgumentException] if
     * this is not a banner ad unit.
     */
    val bannerSize: BannerAdSize
        get() = requireNotNull(optBannerSize) { "bannerSize requested for a non-banner ad type" }

    /**
     * Runs the lambda with this source as receiver, so a missing banner size surfaces as a failed
     * Result instead of a thrown exception.
     */
    operator fun <T> invoke(data: AdAuctionParamSource.() -> T): Result<T> {
        // Every failure is logged with its original cause before being replaced.
        return runCatching { data(this@AdAuctionParamSource) }.onFailure {
            logger.e("AdAuctionParamSource", it)
        }.recoverCatching {
            // Any failure becomes the same IllegalArgumentException, so callers never see the
            // original exception type or message.
            throw IllegalArgumentException("No appropriate ad unit params")
        }
    }

}
