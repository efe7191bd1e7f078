/*
 * Builds, configures and starts loading a MAX banner view for one banner ad object. The requested
 * BannerAdSize picks the MAX format and adaptive mode. The view is stored on bannerAd before
 * anything is attached to it. A listener that reports back to bannerAd is then attached, and poll
 * parameters are copied in as extra parameters before the first load.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import io.bidmachine.plus.BannerAdSize

class AppLovinMaxBannerCreator(
    private val bannerAd: AppLovinMaxBannerAdObject,
    private val countryCode: String,
    private val adConfig: BannerLoadParams,
) {

    fun load() {
        val bannerListener = AppLovinMaxBannerListener(bannerAd, countryCode)

        val bannerSize = adConfig.bannerSize
        // Adaptive sizes pick LEADER when they are at least as wide as the leaderboard and BANNER
        // otherwise; fixed sizes map MREC and Leaderboard to their own formats and anything else
        // to BANNER.
        val adFormat: MaxAdFormat = when {
            bannerSize.isAdaptive && bannerSize.width >= BannerAdSize.Leaderboard.width -> MaxAdFormat.LEADER
            bannerSize.isAdaptive -> MaxAdFormat.BANNER
            bannerSize == BannerAdSize.MREC -> MaxAdFormat.MREC
            bannerSize == BannerAdSize.Leaderboard -> MaxAdFormat.LEADER
            else -> MaxAdFormat.BANNER
        }

        val configBuilder = MaxAdViewConfiguration.builder()
        if (bannerSize.isAdaptive) {
            configBuilder.setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
            configBuilder.setAdaptiveWidth(bannerSize.width)
        } else {
            configBuilder.setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.NONE)
        }

        val maxAdView = MaxAdView(adConfig.adUnitId, adFormat, configBuilder.build())
        // The view is stored before the destroyed flag is read; if the flag is already set, the
        // view is cleared and destroyed here and nothing is loaded.
        bannerAd.adView = maxAdView

        // The banner may have been destroyed while the view was being created.
        if (bannerAd.destroyed.get()) {
            bannerAd.adView = null
            maxAdView.destroy()
            return
        }

        // Adaptive slots are sized from the slot width and the format's adaptive height.
        val context = adConfig.context
        // Fixed sizes get no layout params, so the view keeps its default layout.
        val layoutParams = if (bannerSize.isAdaptive) {
            val maxAdaptiveSize = adFormat.getAdaptiveSize(bannerSize.width, context)
            ViewGroup.LayoutParams(
                AppLovinSdkUtils.dpToPx(context, bannerSize.width),
                AppLovinSdkUtils.dpToPx(context, maxAdaptiveSize.height),
            )
        } else {
            null
        }
        if (layoutParams != null) {
            maxAdView.layoutParams = layoutParams
        }
        maxAdView.setListener(bannerListener)
        maxAdView.setRevenueListener(bannerListener)

        // Poll parameters are applied first, so one with the same key as the fixed extra below is
        // overwritten.
        adConfig.pollParameters.forEach { (key, value) ->
            maxAdView.setExtraParameter(key, value)
        }
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        // Auto refresh is stopped before loadAd, so the view does not refresh by itself after this
        // load.
        maxAdView.stopAutoRefresh()
        maxAdView.loadAd()
    }
}
