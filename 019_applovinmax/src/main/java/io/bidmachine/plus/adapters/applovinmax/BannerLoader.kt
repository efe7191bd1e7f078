/*
 * Creates a MaxAdView for a MaxBannerAdapter and starts one load. It picks the MAX format from the
 * requested size, sets the adaptive mode, stores the view on the adapter and attaches one
 * BannerListener for both load and revenue callbacks. It then applies extra parameters and loads
 * with auto refresh stopped.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.view.ViewGroup
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import io.bidmachine.plus.BannerAdSize

internal fun MaxBannerAdapter.loadBannerAd(adUnitId: String, request: BannerAdRequest) {
    val listener = BannerListener(this, adUnitId, request.eventFlow)
    val bannerSize = request.size
    // Adaptive sizes always use BANNER; MREC and Leaderboard map to their own formats, and any
    // other fixed size falls back to BANNER.
    val bannerFormat = when {
        bannerSize.isAdaptive -> MaxAdFormat.BANNER
        bannerSize == BannerAdSize.MREC -> MaxAdFormat.MREC
        bannerSize == BannerAdSize.Leaderboard -> MaxAdFormat.LEADER
        else -> MaxAdFormat.BANNER
    }
    val configuration = MaxAdViewConfiguration.builder().apply {
        if (bannerSize.isAdaptive) {
            setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
            setAdaptiveWidth(bannerSize.width)
        } else {
            setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.NONE)
        }
    }.build()
    val adView = MaxAdView(
        /* adUnitId = */ request.adUnitId,
        /* adFormat = */ bannerFormat,
        /* config = */ configuration,
    )
    // The view is stored on the adapter first, so if the adapter is already marked destroyed the
    // new view is cleared again, destroyed, and never loaded.
    this.adView = adView
    if (isDestroyed.get()) {
        this.adView = null
        adView.destroy()
        return
    }
    val activity = request.activity
    // For adaptive sizes the height comes from MAX for the requested width, and both dimensions
    // are converted from dp to pixels. Fixed sizes get no explicit layout params.
    val params = if (bannerSize.isAdaptive) {
        val height = bannerFormat.getAdaptiveSize(bannerSize.width, activity).height
        ViewGroup.LayoutParams(
            /* width = */ AppLovinSdkUtils.dpToPx(activity, bannerSize.width),
            /* height = */ AppLovinSdkUtils.dpToPx(activity, height),
        )
    } else null
    if (params != null) {
        adView.layoutParams = params
    }
    adView.setListener(listener)
    adView.setRevenueListener(listener)
    request.extraParameters.forEach { (key, value) ->
        adView.setExtraParameter(key, value)
    }
    // This key is set after the request's own extra parameters.
    adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
    // Auto refresh is stopped before the first load is started.
    adView.stopAutoRefresh()
    adView.loadAd()
}
