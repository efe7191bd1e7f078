/*
 * Wraps a MAX banner view for one auction. load casts the params to MaxBannerAuctionParams and, on
 * the activity's UI thread, builds a MaxAdView, wires an ApplovinMaxBannerListener to it and loads
 * one ad with auto refresh stopped. The listener sets readyToShow, which backs canShow, and
 * forwards MAX callbacks as events on the delegated event flow. Because view creation is posted to
 * the UI thread, the destroyed flag is rechecked there, so a destroy that arrives first still
 * tears the new view down. Win and loss notices are only logged.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.DemandId
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [AdapterAdObject.Banner] implementation for the Applovin MAX network.
 */
internal class ApplovinMaxBanner(
    logger: Logger,
    internal val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
) : AdapterAdObject.Banner, AdapterEventFlow by eventFlow {

    internal val tagLogger = TagLogger(identityTag("ApplovinMaxBanner"), logger)

    private var adView: MaxAdView? = null

    /** Whether a loaded ad is ready to show: set by view callbacks, cleared on failures and destroy. */
    internal val readyToShow = AtomicBoolean(false)

    /** Guards against a load landing on a view that was already destroyed. */
    internal val destroyed = AtomicBoolean(false)

    override val canShow: Boolean get() = readyToShow.get()

    override val view: View? get() = adView

    override fun getAuctionParam(adSource: AdAuctionParamSource): Result<AdAuctionParams> = adSource.banner

    override fun notifyWin() {
        tagLogger.d { "win: event=ignored reason=unsupported" }
    }

    override fun notifyLoss(winnerEcpm: Double, networkName: String?) {
        tagLogger.d { "loss: event=ignored winnerEcpm=$winnerEcpm networkName=$networkName reason=unsupported" }
    }

    /**
     * readyToShow is cleared right away, so canShow turns false at once. Both listeners are
     * detached before the view is destroyed, so later MAX callbacks no longer reach this object.
     */
    override fun destroy() {
        tagLogger.d { "destroy: event=started" }
        destroyed.set(true)
        readyToShow.set(false)
        adView?.apply {
            setListener(null)
            setRevenueListener(null)
            destroy()
        }
        adView = null
    }

    /** Creates and loads a [MaxAdView] on the UI thread of [params]'s activity. */
    override fun load(params: AdAuctionParams) {
        // The params must be a MaxBannerAuctionParams; any other type fails the cast with
        // ClassCastException.
        startLoad(params as MaxBannerAuctionParams)
    }

    private fun startLoad(params: MaxBannerAuctionParams) {
        tagLogger.d { "load: event=started params=$params" }
        val activity = params.activity
        val adSdkVersion = AppLovinSdkInfo.sdkVersion
        // The country code is read here, before posting to the UI thread, and is captured by the
        // listener built inside the posted block.
        val countryCode = AppLovinSdk.getInstance(activity).configuration.countryCode
        activity.runOnUiThread {
            // The country code is passed as the listener's countryCode argument, so converted
            // fills carry it as their country code.
            val listener = ApplovinMaxBannerListener(this, countryCode)
            val adUnitId = params.adUnitId
            // Adaptive sizes always map to BANNER, even when they equal MREC or Leaderboard. For
            // example, an adaptive size gets BANNER with ANCHORED type and its own width, while a
            // fixed MREC gets MREC with adaptive type NONE.
            val adFormat = when {
                params.bannerSize.isAdaptive -> MaxAdFormat.BANNER
                params.bannerSize == BannerAdSize.MREC -> MaxAdFormat.MREC
                params.bannerSize == BannerAdSize.Leaderboard -> MaxAdFormat.LEADER
                else -> MaxAdFormat.BANNER
            }
            val bannerSize = params.bannerSize
            val config = MaxAdViewConfiguration.builder().also {
                if (bannerSize.isAdaptive) {
                    it.setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                    it.setAdaptiveWidth(bannerSize.width)
                } else {
                    it.setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.NONE)
                }
            }.build()

            val adView = MaxAdView(adUnitId, adFormat, config).also {
                this@ApplovinMaxBanner.adView = it
            }
            if (destroyed.get()) {
                // The banner was destroyed before the view could be set up.
                this@ApplovinMaxBanner.adView = null
                adView.destroy()
                return@runOnUiThread
            }
            adView.setListener(listener)
            adView.setRevenueListener(listener)
            params.pollParameters.forEach { (key, value) ->
                adView.setExtraParameter(key, value)
            }
            // Auto refresh is stopped before the first loadAd, so the view loads a single ad for
            // each load call.
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            adView.stopAutoRefresh()
            adView.loadAd()
        }
    }
}
