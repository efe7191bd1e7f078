/*
 * Routes BidMachine rewarded callbacks to the owning ad's event flow. An impression emits Shown
 * and then runs the base impression handling. A reward emits Rewarded, and a close emits Closed
 * and then destroys and clears the owner's request and ad. Each event is emitted only when the
 * base class holds a demandAd; other callbacks fall to the base class.
 */
package io.bidmachine.plus.adapters.bidmachine

import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.stats.models.BidType
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener

internal class BidMachineRewardedListener(
    private val owner: BidMachineRewardedAd,
    type: BidType,
    placementId: String?
) : BidMachineAdListenerBase(owner.tagLogger, owner.demandId, owner, type, placementId),
    RewardedListener {

    fun handleImpression(ad: RewardedAd) {
        owner.tagLogger.d { logShown() }
        demandAd?.let { demandAd ->
            owner.emitEvent(AdapterEvent.Shown(demandAd))
        }
        super.onAdImpression(ad)
    }

    fun handleRewarded(ad: RewardedAd) {
        owner.tagLogger.d { logRewarded(ad) }
        demandAd?.let { demandAd ->
            owner.emitEvent(AdapterEvent.Rewarded(demandAd, null))
        }
    }

    fun handleClosed(ad: RewardedAd) {
        owner.tagLogger.d { logClosed() }
        demandAd?.let { demandAd ->
            owner.emitEvent(AdapterEvent.Closed(demandAd))
        }
        // Releasing both here makes the owner unable to show the ad again; the finished flag of
        // the close callback is not used.
        owner.rewardedRequest?.destroy()
        owner.rewardedRequest = null
        ad.destroy()
        owner.rewardedAd = null
    }

    override fun onAdImpression(ad: RewardedAd) {
        handleImpression(ad)
    }

    override fun onAdRewarded(ad: RewardedAd) {
        handleRewarded(ad)
    }

    override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
        handleClosed(ad)
    }

    companion object {

        private fun logShown(): String {
            return "ad: event=shown"
        }

        /**
         * Unlike the other log lines, this one includes the ad's string form.
         */
        private fun logRewarded(ad: RewardedAd): String {
            return "ad: event=rewarded ad=$ad"
        }

        private fun logClosed(): String {
            return "ad: event=closed"
        }

    }

}
