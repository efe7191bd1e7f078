/*
 * Wraps a MAX rewarded ad unit as a rewarded adapter that loads, shows and reports through a
 * shared event flow. load hands its params to startLoad, which claims the ad unit in
 * RewardedAdRegistry, wires one RewardedAdListener for ad, revenue and expiration callbacks, and
 * starts the MAX load. show calls into MAX only once the ad is ready, and otherwise emits
 * ShowFailed. Terminal events passing through emitEvent, and a call to destroy, both detach the
 * listeners, drop the ad and free the registry slot.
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
import kotlinx.coroutines.flow.SharedFlow

/**
 * Every event flow member except the overridden emitEvent is delegated to eventFlow.
 */
internal class ApplovinMaxRewardedAdapter(
    logger: Logger,
    val demandId: DemandId,
    val eventFlow: AdapterEventFlow,
) : AdapterAdObject.Rewarded, AdapterEventFlow by eventFlow {

    private val logger = TagLogger(identityTag("ApplovinMaxRewarded"), logger)

    private var rewardedAd: MaxRewardedAd? = null

    /**
     * False before startLoad has set an ad, after a terminal event or destroy has cleared it, and
     * while MAX reports the ad as not ready.
     */
    override val canShow: Boolean
        get() {
            val ad = rewardedAd ?: return false
            return ad.isReady
        }

    override fun getAuctionParam(source: AdAuctionParamSource): Result<AdAuctionParams> {
        return AuctionParamsProvider.provide(source)
    }

    override fun load(params: AdAuctionParams) {
        // params must be a MaxRewardedLoadParams; any other type makes this cast throw
        // ClassCastException.
        startLoad(params as MaxRewardedLoadParams)
    }

    private fun startLoad(loadParams: MaxRewardedLoadParams) {
        logger.d { loadStartedMessage(loadParams) }
        // A MAX ad unit can only be bound to one adapter at a time
        val alreadyExists = RewardedAdRegistry.rewardedAds.putIfAbsent(
            loadParams.adUnitId,
            this
        )
        // putIfAbsent returns the adapter already holding this ad unit, so a non-null result means
        // another adapter owns it and this load fails without touching MAX.
        if (alreadyExists != null) {
            val cause = BidMachineError(message = "MAX rewarded ad unit ${loadParams.adUnitId} is already in use")
            logger.e { loadFailedMessage(cause) }
            emitEvent(AdapterEvent.LoadFailed(cause))
            return
        }
        // The listener gets this adapter, the SDK's configured country code and the auction
        // config, and is registered below for all three callback kinds.
        val listener = RewardedAdListener(
            this,
            AppLovinSdk.getInstance(loadParams.activity).configuration.countryCode,
            loadParams.auctionConfig,
        )
        val ad = MaxRewardedAd.getInstance(loadParams.adUnitId)
        // Stored before loadAd so that canShow, emitEvent and destroy refer to this instance from
        // the start of the load.
        rewardedAd = ad
        ad.apply {
            setListener(listener)
            setRevenueListener(listener)
            setExpirationListener(listener)
            loadParams.extraParameters.forEach { setExtraParameter(it.key, it.value) }
            loadAd()
        }
    }

    override fun show(activity: Activity) {
        logger.d { showStartedMessage() }
        if (canShow) {
            rewardedAd?.showAd(activity)
        } else {
            // Emitting ShowFailed through emitEvent also releases the ad and its registry slot.
            val cause = BidMachineError(104)
            logger.e { showFailedMessage(cause) }
            emitEvent(AdapterEvent.ShowFailed(cause))
        }
    }

    /**
     * Win and loss notices are only logged, and nothing is passed to MAX.
     */
    override fun notifyWin() {
        logger.d { winIgnoredMessage() }
    }

    override fun notifyLoss(winnerEcpm: Double, networkName: String) {
        logger.d { lossIgnoredMessage(winnerEcpm, networkName) }
    }

    override fun emitEvent(event: AdapterEvent) {
        // Only these four events end the ad's life; any other event is forwarded without cleanup.
        if (event is AdapterEvent.NoFill || event is AdapterEvent.LoadFailed || event is AdapterEvent.ShowFailed || event is AdapterEvent.Expired) {
            rewardedAd?.setListener(null)
            rewardedAd?.setRevenueListener(null)
            rewardedAd?.setExpirationListener(null)
            rewardedAd = null
            RewardedAdRegistry.remove(this)
        }
        // Forwarded after cleanup, so receivers see an adapter that is already released.
        eventFlow.emitEvent(event)
    }

    /**
     * Performs the same release as emitEvent, but emits no event.
     */
    override fun destroy() {
        logger.d { destroyStartedMessage() }
        rewardedAd?.setListener(null)
        rewardedAd?.setRevenueListener(null)
        rewardedAd?.setExpirationListener(null)
        rewardedAd = null
        RewardedAdRegistry.remove(this)
    }

    private companion object {
        fun loadStartedMessage(loadParams: MaxRewardedLoadParams): String {
            return "load: event=started params=$loadParams"
        }

        fun loadFailedMessage(cause: BidMachineError): String {
            return "load: event=failed cause=$cause"
        }

        fun showStartedMessage(): String {
            return "show: event=started"
        }

        fun showFailedMessage(cause: BidMachineError): String {
            return "show: event=failed cause=$cause"
        }

        fun winIgnoredMessage(): String {
            return "win: event=ignored reason=unsupported"
        }

        fun lossIgnoredMessage(winnerEcpm: Double, networkName: String): String {
            return "loss: event=ignored winnerEcpm=$winnerEcpm networkName=$networkName reason=unsupported"
        }

        fun destroyStartedMessage(): String {
            return "destroy: event=started"
        }
    }
}
