/*
 * Wraps a MaxAdView as a banner ad object. load casts the auction params, reads the country code
 * from the SDK configuration, then posts loadBanner to the UI thread. loadBanner builds the view,
 * attaches one BannerAdEventListener for both ad and revenue events, and loads an ad with
 * auto-refresh stopped. Events reach callers through the delegated AdapterEventFlow. destroy can
 * run before the posted work, so the destroyed flag lets loadBanner drop a view created
 * afterwards.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.DemandId
import java.util.concurrent.atomic.AtomicBoolean

internal class ApplovinMaxBanner(
    private val logger: Logger,
    private val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
) : AdapterAdObject.Banner<MaxBannerAuctionParams>, AdapterEventFlow by eventFlow {

    /**
     * Set by loadBanner on the UI thread and cleared by destroy; it is null before loading and
     * after destroy.
     */
    private var adView: MaxAdView? = null

    // Backs canShow; cleared on destroy.
    internal val canShowState = AtomicBoolean(false)

    /**
     * Never reset once set, so a load posted before destroy discards its view instead of loading
     * it.
     */
    private val destroyed = AtomicBoolean(false)

    override val canShow: Boolean
        get() = canShowState.get()

    override fun getAuctionParam(source: AdAuctionParamSource): Result<AdAuctionParams> =
        source.bannerAuctionParams()

    /**
     * Params must be MaxBannerAuctionParams, as produced by getAuctionParam; any other type throws
     * ClassCastException.
     */
    override fun load(params: AdAuctionParams) {
        startLoad(params as MaxBannerAuctionParams)
    }

    override fun getView(): View? = adView

    // Win and loss notices are not forwarded to MAX.

    override fun notifyWin() = Unit
    override fun notifyLoss(price: Double, adId: String?) = Unit

    /**
     * The flag is set first so a pending loadBanner sees it. Listeners are detached before the
     * view is destroyed and the reference is dropped.
     */
    override fun destroy() {
        logger.d(TAG) { destroyMessage(this) }
        destroyed.set(true)
        canShowState.set(false)
        adView?.setListener(null)
        adView?.setRevenueListener(null)
        adView?.destroy()
        adView = null
    }

    private fun startLoad(params: MaxBannerAuctionParams) {
        logger.d(TAG) { startingMessage(params, this) }
        val activity = params.activity
        val sdk = AppLovinSdkVersion.version
        // The country code is read before the hop to the UI thread and handed to
        // BannerAdEventListener.
        val country = AppLovinSdk.getInstance(activity).configuration.countryCode
        activity.runOnUiThread { loadBanner(country, params) }
    }

    private companion object {
        const val TAG = "ApplovinMaxBanner"

        fun startingMessage(params: MaxBannerAuctionParams, ad: ApplovinMaxBanner) =
            "Starting with $params: $ad"

        fun destroyMessage(ad: ApplovinMaxBanner) = "destroy $ad"

        // Creates the MaxAdView with auto-refresh stopped and loads it;
        // runs on the UI thread.
        fun ApplovinMaxBanner.loadBanner(
            countryCode: String?,
            params: MaxBannerAuctionParams,
        ) {
            val eventListener = BannerAdEventListener(this, countryCode)

            val adUnitId = params.adUnitId

            val size = params.bannerSize
            // Adaptive sizes are checked first, so an adaptive size always maps to BANNER. A fixed
            // Leaderboard gives LEADER with adaptive type NONE, and any fixed size other than MREC
            // or Leaderboard falls back to BANNER.
            val maxAdFormat = when {
                size.isAdaptive -> MaxAdFormat.BANNER
                size == BannerAdSize.MREC -> MaxAdFormat.MREC
                size == BannerAdSize.Leaderboard -> MaxAdFormat.LEADER
                else -> MaxAdFormat.BANNER
            }

            val adViewConfig = MaxAdViewConfiguration.builder().apply {
                if (size.isAdaptive) {
                    setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                    setAdaptiveWidth(size.width)
                } else {
                    setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.NONE)
                }
            }.build()
            // If destroy ran after the load was posted, the new view is destroyed at once instead
            // of being loaded.
            val adView = MaxAdView(adUnitId, maxAdFormat, adViewConfig)
            this.adView = adView
            if (destroyed.get()) {
                this.adView = null
                adView.destroy()
                return
            }
            adView.setListener(eventListener)
            adView.setRevenueListener(eventListener)
            // Poll parameters are applied first, and the auto-refresh key is set after them.
            for ((key, value) in params.pollParameters) {
                adView.setExtraParameter(key, value)
            }
            adView.setExtraParameter(
                "allow_pause_auto_refresh_immediately", "true",
            )
            // Auto-refresh is stopped before loadAd so the view does not refresh on its own.
            adView.stopAutoRefresh()
            adView.loadAd()
        }
    }
}
