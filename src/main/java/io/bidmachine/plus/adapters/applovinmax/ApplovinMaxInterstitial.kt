/*
 * Adapts an AppLovin MAX interstitial to the mediation adapter contract. getAuctionParam hands
 * back the fullscreen parameters, and load casts them back. startLoad builds a fresh
 * MaxInterstitialAd, wires one listener for both ad and revenue callbacks, applies the poll
 * parameters, and then starts loading. show and canShow both depend on the stored ad and its
 * readiness. Events raised here and by the listener go to the delegated eventFlow.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.app.Activity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.DemandId

class ApplovinMaxInterstitial(
    logger: Logger,
    private val demandId: DemandId,
    private val eventFlow: AdapterEventFlow
) : AdapterAdObject.Interstitial, AdapterEventFlow by eventFlow {

    private val tagLogger = TagLogger(identityTag(tag = "ApplovinMaxInterstitial"), logger)

    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * This is false before any load and after destroy, because the field is null in both cases.
     */
    override val canShow: Boolean
        get() = interstitialAd?.isReady ?: false

    override fun getAuctionParam(requestedBy: AdAuctionParamSource): Result<AdAuctionParams> =
        requestedBy.fullscreen

    override fun load(params: AdAuctionParams) {
        // The cast throws ClassCastException unless params came from fullscreen, so load
        // must receive what getAuctionParam returned.
        startLoad(params as MaxFullscreenAuctionParams)
    }

    private fun startLoad(params: MaxFullscreenAuctionParams) {
        tagLogger.d { loadStartedMessage(params) }
        // The listener receives this adapter and the country code from the SDK configuration of
        // the activity in params.
        val listener = ApplovinMaxListener(
            tagLogger,
            demandId,
            this,
            AppLovinSdk.getInstance(params.activity)
                .configuration
                .countryCode
        )
        val ad = MaxInterstitialAd(params.adUnitId)
        // The ad is stored before loadAd so that canShow, show and destroy all see the ad now
        // loading.
        interstitialAd = ad
        // Both listeners are attached before loadAd, so callbacks fired during loading reach the
        // listener.
        ad.setListener(listener)
        ad.setRevenueListener(listener)
        // Each poll parameter becomes an extra parameter on the ad, set before loading starts.
        params.pollParameters.forEach { (key, value) ->
            ad.setExtraParameter(key, value)
        }
        ad.loadAd()
    }

    override fun show(activity: Activity) {
        tagLogger.d { showStartedMessage() }
        val ad = interstitialAd
        // The ad is null when load never ran or destroy has already cleared it.
        if (ad == null || !ad.isReady) {
            // 104: the ad is not ready to be shown
            val cause = BidMachineError(104)
            tagLogger.e { showFailedMessage(cause) }
            emitEvent(AdapterEvent.ShowFailed(cause))
            return
        }
        ad.showAd(activity)
    }

    /**
     * The win notification is only logged and is not passed to the SDK.
     */
    override fun notifyWin() {
        tagLogger.d { winIgnoredMessage() }
    }

    /**
     * The loss notification is also only logged, with the winner's eCPM and network name.
     */
    override fun notifyLoss(winnerEcpm: Double, winnerNetworkName: String?) {
        tagLogger.d { lossIgnoredMessage(winnerEcpm, winnerNetworkName) }
    }

    override fun destroy() {
        tagLogger.d { destroyStartedMessage() }
        // The SDK ad is destroyed, and the reference is cleared so that a later show reports error
        // 104.
        interstitialAd?.destroy()
        interstitialAd = null
    }

    private fun loadStartedMessage(params: MaxFullscreenAuctionParams) =
        "load: event=started params=$params"

    private fun showStartedMessage() =
        "show: event=started"

    private fun showFailedMessage(cause: BidMachineError) =
        "show: event=failed cause=$cause"

    private fun winIgnoredMessage() =
        "win: event=ignored reason=unsupported"

    private fun lossIgnoredMessage(winnerEcpm: Double, winnerNetworkName: String?) =
        "loss: event=ignored winnerEcpm=$winnerEcpm networkName=$winnerNetworkName reason=unsupported"

    private fun destroyStartedMessage() =
        "destroy: event=started"
}
