/*
 * Wraps an AppLovin MAX rewarded ad for the mediation layer. load builds a request, claims the ad
 * unit in a shared registry, attaches one listener object to the MAX ad and starts loading, while
 * show plays the ad only when it is ready. Every event passes through the overriding emitEvent,
 * which on load failure, show failure or expiry detaches the listeners, drops the ad and releases
 * the registry claim before forwarding to the delegated event flow. destroy does the same release
 * and then emits Destroyed, and win or loss notices are only logged.
 */
package io.bidmachine.plus.adapters.applovinmax

import android.app.Activity
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import io.bidmachine.plus.mediation.adapter.AdapterRewarded
import io.bidmachine.plus.mediation.adapter.DemandId
import kotlinx.coroutines.flow.SharedFlow

internal class MaxRewardedAdapter(
    logger: Logger,
    private val demandId: DemandId,
    private val eventFlow: AdapterEventFlow,
    factory: AdRequestFactory,
    private val listener: MediationListener
) : AdapterRewarded,
    AdapterEventFlow by eventFlow {

    private val logger = TagLogger(identityTag("AppLovinMaxRewarded"), logger)

    private var rewardedAd: MaxRewardedAd? = null
    val canShow get() = rewardedAd?.isReady ?: false

    override fun load(context: AdLoadContext) {
        val request = AdRequestFactory.buildRequestAsync(context).getOrThrow()
        logger.d {
            loadStartedMessage(request)
        }
        emitEvent(AdapterEvent.Load)

        // A MAX ad unit may only be bound to one adapter at a time
        val registry = AdInstanceRegistry.registry
        // putIfAbsent returns the adapter already holding this ad unit, so a second load of the
        // same unit fails here without creating or touching any MAX ad.
        if (registry.putIfAbsent(request.adUnitId, this) != null) {
            val exception =
                BidMachineError(message = "MAX rewarded ad unit ${request.adUnitId} is already in use")
            logger.e { loadFailedMessage(exception) }
            emitEvent(AdapterEvent.LoadFailed(exception))
            return
        }

        // The cast requires the injected listener to be a DefaultMediationListener, because its
        // context is needed to reach the SDK configuration; any other type throws here.
        val countryCode = AppLovinSdk.getInstance((listener as DefaultMediationListener).context)
            .configuration
            .countryCode
        // The same object receives ad callbacks, revenue and expiration, carrying the country code
        // and placement for its reports.
        val maxAdListener = RewardedAdListener(this, countryCode, request.placement)

        // The ad is stored in the field before listeners are set, so a failure or expiry callback
        // routed into emitEvent can find and clear it.
        val rewardedAd = MaxRewardedAd.getInstance(request.adUnitId).also {
            this.rewardedAd = it
        }
        rewardedAd.setListener(maxAdListener)
        rewardedAd.setRevenueListener(maxAdListener)
        rewardedAd.setExpirationListener(maxAdListener)
        for (parameter in request.extraParameters) {
            rewardedAd.setExtraParameter(parameter.key, parameter.value)
        }
        // Loading starts last, after the listeners and extra parameters are in place, so they
        // apply to this load.
        rewardedAd.loadAd()
    }

    fun show(activity: Activity) {
        logger.d {
            showStartedMessage()
        }
        // A missing or not ready ad emits ShowFailed with code 104, which through emitEvent also
        // drops the ad and frees the ad unit.
        if (rewardedAd?.isReady == true) {
            rewardedAd?.showAd(activity)
        } else {
            val exception = BidMachineError(104)
            logger.e { showFailedMessage(exception) }
            emitEvent(AdapterEvent.ShowFailed(exception))
        }
    }

    /**
     * For example, Expired clears the ad and registry entry before forwarding, while Load or
     * Destroyed are forwarded unchanged.
     */
    override fun emitEvent(event: AdapterEvent) {
        when (event) {
            is AdapterEvent.LoadFailed,
            is AdapterEvent.ShowFailed,
            is AdapterEvent.Expired -> {
                rewardedAd?.setListener(null)
                rewardedAd?.setRevenueListener(null)
                rewardedAd?.setExpirationListener(null)
                rewardedAd = null
                AdInstanceRegistry.removeInstance(this)
            }

            else -> {
            }
        }
        eventFlow.emitEvent(event)
    }

    /**
     * Cleanup is done here directly because Destroyed is not one of the events that emitEvent
     * cleans up after.
     */
    fun destroy() {
        logger.d {
            destroyStartedMessage()
        }
        rewardedAd?.setListener(null)
        rewardedAd?.setRevenueListener(null)
        rewardedAd?.setExpirationListener(null)
        rewardedAd = null
        AdInstanceRegistry.removeInstance(this)
        emitEvent(AdapterEvent.Destroyed)
    }

    /**
     * No bidding feedback is sent to MAX; the call is only logged.
     */
    fun notifyWin() {
        logger.d {
            winIgnoredMessage()
        }
    }

    fun notifyLoss(winnerEcpm: Double, networkName: String) {
        logger.d {
            lossIgnoredMessage(winnerEcpm, networkName)
        }
    }

    /**
     * These builders are called only inside logger lambdas, keeping the message format in one
     * place.
     */
    companion object {
        private fun loadStartedMessage(params: AdRequest): String {
            return "load: event=started params=$params"
        }

        private fun loadFailedMessage(cause: BidMachineError): String {
            return "load: event=failed cause=$cause"
        }

        private fun showStartedMessage(): String {
            return "show: event=started"
        }

        private fun showFailedMessage(cause: BidMachineError): String {
            return "show: event=failed cause=$cause"
        }

        private fun winIgnoredMessage(): String {
            return "win: event=ignored reason=unsupported"
        }

        private fun lossIgnoredMessage(winnerEcpm: Double, networkName: String): String {
            return "loss: event=ignored winnerEcpm=$winnerEcpm networkName=$networkName reason=unsupported"
        }

        private fun destroyStartedMessage(): String {
            return "destroy: event=started"
        }
    }
}
