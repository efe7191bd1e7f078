/*
 * Extends ApplovinMaxListener for rewarded ads, reaching the adapter's logger, demand id and event
 * flow through the rewarded adapter. It adds handling for the user-reward callback.
 */
package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import io.bidmachine.plus.Reward
import io.bidmachine.plus.mediation.adapter.AdapterEvent

internal class ApplovinMaxRewardedListener(
    private val adapter: ApplovinMaxRewarded,
    countryCode: String
) : ApplovinMaxListener(
    adapter.tagLogger,
    adapter.demandId,
    adapter,
    countryCode
), MaxRewardedAdListener {

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        adapter.tagLogger.d { rewardMessage(reward) }
        // The reward is emitted only when the inherited filledAd is non-null. The reward keeps the
        // SDK label and amount.
        filledAd?.let { filledAd ->
            val media = Reward(reward.label, reward.amount)
            adapter.eventFlow.emitEvent(AdapterEvent.OnReward(filledAd, media))
        }
    }

    private fun rewardMessage(reward: MaxReward) =
        "ad: event=rewarded reward=$reward"
}
