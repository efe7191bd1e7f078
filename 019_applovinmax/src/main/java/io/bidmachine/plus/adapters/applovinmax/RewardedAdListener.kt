/*
 * Extends BaseAdListener for rewarded ads, adding MAX's reward callback and turning it into a
 * Rewarded event on the owning adapter.
 */
package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import io.bidmachine.plus.Reward
import io.bidmachine.plus.mediation.adapter.AdapterEvent

internal class RewardedAdListener(
    private val adapter: MaxRewardedAdapter,
    adUnitId: String,
    ecpm: Double?,
) : BaseAdListener(
    logger = adapter.logger,
    demandId = adapter.demandId,
    eventEmitter = adapter,
    adUnitId = adUnitId,
    ecpm = ecpm,
), MaxRewardedAdListener {

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        adapter.logger.d { Logs.rewardedMessage(reward) }

        // When the base listener holds no filled ad, the reward is only logged and no event is
        // emitted.
        val filledAd = filledAd ?: return
        // The MAX reward's label and amount are copied into the platform's Reward alongside the
        // filled ad.
        adapter.emitEvent(
            AdapterEvent.Rewarded(
                filledAd = filledAd,
                reward = Reward(label = reward.label, amount = reward.amount),
            )
        )
    }

    private object Logs {
        fun rewardedMessage(reward: MaxReward) = buildString {
            append("ad: event=rewarded")
            append(" reward=$reward")
        }
    }
}
