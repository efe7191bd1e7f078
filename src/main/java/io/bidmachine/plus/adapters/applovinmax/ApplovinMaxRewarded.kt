/*
 * Adapts an AppLovin MAX rewarded ad to the mediation adapter contract, in the same way as the
 * interstitial. It takes the fullscreen parameters, obtains the MaxRewardedAd for the ad unit,
 * attaches an ApplovinMaxRewardedListener, applies the poll parameters and loads. demandId,
 * eventFlow and tagLogger are internal because the rewarded listener reads them from this adapter.
 * destroy detaches the listeners instead of destroying the SDK ad.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.app.Activity
import com.applovin.mediation.ads.MaxRewardedAd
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

class ApplovinMaxRewarded(
    logger: Logger,
    internal val demandId: DemandId,
    internal val eventFlow: AdapterEventFlow
) : AdapterAdObject.Rewarded, AdapterEventFlow by eventFlow {

    /**
     * The rewarded listener logs reward callbacks through this logger.
     */
    internal val tagLogger = TagLogger(identityTag(tag = "ApplovinMaxRewarded"), logger)

    private var rewardedAd: MaxRewardedAd? = null

    /**
     * This is true only while a loaded ad is held and the SDK reports it ready.
     */
    override val canShow: Boolean
        get() = rewardedAd?.isReady ?: false

    override fun getAuctionParam(requestedBy: AdAuctionParamSource): Result<AdAuctionParams> =
        requestedBy.fullscreen

    override fun load(params: AdAuctionParams) {
        // The cast throws unless params came from fullscreen on this adapter.
        startLoad(params as MaxFullscreenAuctionParams)
    }

    private fun startLoad(params: MaxFullscreenAuctionParams) {
        tagLogger.d { loadStartedMessage(params) }
        // The country code comes from the SDK configuration of the activity in params.
        val listener = ApplovinMaxRewardedListener(
            adapter = this,
            countryCode = AppLovinSdk.getInstance(params.activity)
                .configuration
                .countryCode
        )
        // getInstance returns the SDK's rewarded ad for this ad unit id, not a newly built object.
        val ad = MaxRewardedAd.getInstance(params.adUnitId)
        rewardedAd = ad
        // Listeners are attached before loadAd so that the load callbacks are delivered.
        ad.setListener(listener)
        ad.setRevenueListener(listener)
        params.pollParameters.forEach { (key, value) ->
            ad.setExtraParameter(key, value)
        }
        ad.loadAd()
    }

    override fun show(activity: Activity) {
        tagLogger.d { showStartedMessage() }
        val ad = rewardedAd
        // If no ad is held or it is not ready, the code emits ShowFailed with error 104 and
        // returns.
        if (ad == null || !ad.isReady) {
            // 104: the ad is not ready to be shown
            val cause = BidMachineError(104)
            tagLogger.e { showFailedMessage(cause) }
            emitEvent(AdapterEvent.ShowFailed(cause))
            return
        }
        ad.showAd(activity)
    }

    override fun notifyWin() {
        tagLogger.d { winIgnoredMessage() }
    }

    /**
     * Loss details are only logged.
     */
    override fun notifyLoss(winnerEcpm: Double, winnerNetworkName: String?) {
        tagLogger.d { lossIgnoredMessage(winnerEcpm, winnerNetworkName) }
    }

    override fun destroy() {
        tagLogger.d { destroyStartedMessage() }
        // Listeners are removed so that later SDK callbacks no longer reach this adapter's event
        // flow.
        rewardedAd?.setListener(null)
        rewardedAd?.setRevenueListener(null)
        // With the reference cleared, canShow reads false and show fails with error 104.
        rewardedAd = null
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
