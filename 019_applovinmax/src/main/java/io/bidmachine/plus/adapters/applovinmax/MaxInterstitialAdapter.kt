/*
 * Loads and shows a MAX interstitial for one mediation slot. `load` builds the request through the
 * factory, emits Load, then creates a MaxInterstitialAd whose load, revenue and expiration
 * callbacks all go to one BaseAdListener. `show` plays the ad only when one exists and reports
 * ready, and otherwise emits ShowFailed. `destroy` releases the ad and emits Destroyed, with every
 * event passing through the delegated AdapterEventFlow.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.app.Activity
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.AdapterInterstitial
import io.bidmachine.plus.mediation.adapter.DemandId

internal class MaxInterstitialAdapter(
    logger: Logger,
    private val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
    private val factory: AdRequestFactory,
    private val listener: MediationListener,
) : AdapterInterstitial, AdapterEventFlow by eventFlow {

    private val logger = TagLogger(identityTag("AppLovinMaxInterstitial"), logger)

    /**
     * Null before the first load and after destroy; each load assigns a new instance.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * False both when no ad exists and when the ad exists but is not ready.
     */
    override val canShow: Boolean
        get() = interstitialAd?.isReady == true

    override fun load(context: AdLoadContext) {
        // getOrThrow rethrows a factory failure, so a failed request leaves the method before any
        // Load event is emitted.
        val request = factory.buildRequestAsync(context).getOrThrow()
        logger.d { Logs.loadStartedMessage(request) }

        emitEvent(AdapterEvent.Load)

        val sdk = AppLovinSdk.getInstance((listener as AppLovinSdkWrapper).context)
        // The SDK's country code and the request metadata go to the listener along with the ad
        // unit.
        val countryCode = sdk.configuration.countryCode
        val adListener = BaseAdListener(logger, demandId, this, countryCode, request.metadata)
        val interstitialAd = MaxInterstitialAd(request.adUnitId)
        this.interstitialAd = interstitialAd
        interstitialAd.setListener(adListener)
        interstitialAd.setRevenueListener(adListener)
        interstitialAd.setExpirationListener(adListener)
        // Extra parameters are applied before loadAd, so the load request carries them.
        request.extraParameters.forEach { (key, value) -> interstitialAd.setExtraParameter(key, value) }
        interstitialAd.loadAd()
    }

    override fun show(activity: Activity) {
        logger.d { Logs.showStartedMessage() }
        val interstitialAd = interstitialAd
        // A missing ad and an ad that is not ready both take the failure branch with
        // BidMachineError(104).
        if (interstitialAd != null && interstitialAd.isReady) {
            interstitialAd.showAd(activity)
        } else {
            val cause = BidMachineError(104)
            logger.e { Logs.showFailedMessage(cause) }
            emitEvent(AdapterEvent.ShowFailed(cause))
        }
    }

    // AppLovin MAX gives no win/loss feedback, so both callbacks are only logged.
    override fun notifyWin() {
        logger.d { Logs.winIgnoredMessage() }
    }

    override fun notifyLoss(winnerEcpm: Double, networkName: String) {
        logger.d { Logs.lossIgnoredMessage(winnerEcpm, networkName) }
    }

    override fun destroy() {
        logger.d { Logs.destroyStartedMessage() }
        interstitialAd?.destroy()
        // Clearing the reference makes `canShow` false and sends any later `show` to the failure
        // branch.
        interstitialAd = null

        // Destroyed is emitted even when no ad was ever loaded.
        emitEvent(AdapterEvent.Destroyed)
    }

    /**
     * Builds key=value log lines; for example a loss at 1.5 from network "x" logs "loss:
     * event=ignored winnerEcpm=1.5 networkName=x reason=unsupported".
     */
    private object Logs {

        fun loadStartedMessage(params: AdRequest) = buildString {
            append("load: event=started")
            append(" params=$params")
        }

        fun showStartedMessage() = buildString {
            append("show: event=started")
        }

        fun showFailedMessage(cause: BidMachineError) = buildString {
            append("show: event=failed")
            append(" cause=$cause")
        }

        fun winIgnoredMessage() = "win: event=ignored reason=unsupported"

        fun lossIgnoredMessage(winnerEcpm: Double, networkName: String) = buildString {
            append("loss: event=ignored")
            append(" winnerEcpm=$winnerEcpm")
            append(" networkName=$networkName")
            append(" reason=unsupported")
        }

        fun destroyStartedMessage() = buildString {
            append("destroy: event=started")
        }
    }
}
