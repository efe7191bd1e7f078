/*
 * Sits between MAX rewarded callbacks and AppLovinMaxRewardedAd. Each load result is checked
 * against the floor this listener was created with, and only passing ads reach the base listener's
 * load handling.
 */
package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import io.bidmachine.plus.Reward
import io.bidmachine.plus.mediation.adapter.AdapterEvent

/**
 * Rewarded listener. Additionally reports reward callbacks and, when the loaded ad's eCPM is
 * below the price floor, destroys it and starts a new load.
 */
class AppLovinMaxRewardedListener internal constructor(
    private val adObject: AppLovinMaxRewardedAd,
    countryCode: String,
    private val loadParams: AppLovinMaxLoadParams,
    private val priceFloor: Double?,
) : AbstractAppLovinMaxListener(
    adObject.logger,
    adObject.demandId,
    adObject,
    countryCode,
), MaxRewardedAdListener {

    companion object {
        private const val LOAD_REFILL_LOG_MESSAGE = "load: event=refilled reason=below_floor pricefloor="
        private const val REWARD_LOG_MESSAGE = "ad: event=rewarded reward="
    }

    override fun onAdLoaded(ad: MaxAd) {
        val eCPM = priceFloor?.let { priceFloor ->
            val countryCode = AppLovinSdk.getInstance(adObject.settings.context).configuration.countryCode
            MaxDemandAdMapper.toDemandAd(ad, adObject.demandId, countryCode).ecpm
        }
        // An equal eCPM passes, and with no floor or no eCPM the ad is accepted. A floor of 2.0
        // and an eCPM of 1.5 discard the ad, so the base class gets no loaded callback.
        val isBelowFloor = priceFloor != null && eCPM != null && eCPM < priceFloor
        when {
            isBelowFloor -> discardBelowFloor()
            else -> super.onAdLoaded(ad)
        }
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        adObject.logger.d { "$REWARD_LOG_MESSAGE$reward" }

        // The reward is emitted only when demandAd is set; otherwise it is only logged.
        demandAd?.let { demandAd ->
            adObject.emitEvent(AdapterEvent.Rewarded(demandAd, Reward(reward.label, reward.amount)))
        }
    }

    fun discardBelowFloor() {
        adObject.logger.d { "$LOAD_REFILL_LOG_MESSAGE$priceFloor" }
        adObject.rewardedAd?.destroy()
        // The refill reuses the same load parameters and passes null as the second argument.
        adObject.startLoad(loadParams, null)
    }
}
