/*
 * Extends the shared MAX listener for banners by recording the loaded creative's size and a loaded
 * flag on the banner ad object before the base handling runs.
 */
package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import io.bidmachine.plus.BannerAdSize

class AppLovinMaxBannerListener(
    val bannerAd: AppLovinMaxBannerAdObject,
    countryCode: String,
) : AbstractAppLovinMaxListener(
    bannerAd.logger,
    bannerAd.demandId,
    bannerAd,
    countryCode,
), MaxAdViewAdListener {

    companion object {
        private const val EXPANDED_LOG_MESSAGE = "ad: event=expanded"
        private const val COLLAPSED_LOG_MESSAGE = "ad: event=collapsed"
    }

    override fun onAdLoaded(ad: MaxAd) {
        // The size MAX reports is stored as an adaptive size, whatever size was requested.
        bannerAd.size.set(
            BannerAdSize.adaptive(ad.size.width, ad.size.height),
        )
        bannerAd.loaded.set(true)
        super.onAdLoaded(ad)
    }

    /**
     * Both failure paths clear the loaded flag; expand and collapse are only logged and are not
     * passed to the base listener.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        bannerAd.loaded.set(false)
        super.onAdLoadFailed(adUnitId, error)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        bannerAd.loaded.set(false)
        super.onAdDisplayFailed(ad, error)
    }

    override fun onAdExpanded(ad: MaxAd) {
        bannerAd.logger.d { EXPANDED_LOG_MESSAGE }
    }

    override fun onAdCollapsed(ad: MaxAd) {
        bannerAd.logger.d { COLLAPSED_LOG_MESSAGE }
    }
}
