/*
 * Extends ApplovinMaxListener for banner views. It keeps the banner's readyToShow flag in step
 * with load and display outcomes before handing off to the shared event handling, and only logs
 * expand and collapse.
 */
package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError

/**
 * Banner flavour: tracks view-specific lifecycle signals on top of the generic MAX callbacks.
 */
internal class ApplovinMaxBannerListener internal constructor(
    private val banner: ApplovinMaxBanner,
    countryCode: String,
) : ApplovinMaxListener(
    logger = banner.tagLogger,
    demandId = banner.demandId,
    adObject = banner,
    countryCode = countryCode
), MaxAdViewAdListener {

    override fun onAdLoaded(ad: MaxAd) {
        // readyToShow is set before super emits Fill, so canShow already reads true when that
        // event goes out.
        banner.readyToShow.set(true)
        super.onAdLoaded(ad)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        banner.readyToShow.set(false)
        super.onAdLoadFailed(adUnitId, error)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        banner.readyToShow.set(false)
        super.onAdDisplayFailed(ad, error)
    }

    override fun onAdExpanded(ad: MaxAd) {
        banner.tagLogger.d { "ad: event=expanded" }
    }

    override fun onAdCollapsed(ad: MaxAd) {
        banner.tagLogger.d { "ad: event=collapsed" }
    }
}
