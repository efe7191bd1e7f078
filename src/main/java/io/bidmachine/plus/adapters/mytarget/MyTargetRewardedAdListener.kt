/*
 * Bridges myTarget rewarded-ad callbacks into the adapter's event flow. Each SDK callback logs a
 * message and emits the matching AdapterEvent, carrying either the filled ad or a BidMachine
 * error. Load errors are translated through MyTargetErrorMapper, while a failed show uses a fixed
 * error code. The public loaded flag is the only mutable state: it is set on load and cleared on
 * display or show failure, so other code can read whether an ad is ready.
 */
package io.bidmachine.plus.adapters.mytarget

import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.common.models.IAdLoadingError
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.FilledAd
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds one FilledAd for its lifetime, so every emitted event refers to that same ad whichever
 * RewardedAd instance calls back.
 */
internal class MyTargetRewardedAdListener(
    private val logger: Logger,
    private val adapter: RewardedAdapter,
    private val filledAd: FilledAd
) : RewardedAd.RewardedAdListener {

    // Set once an ad has loaded, cleared when it is shown or fails to show.
    val loaded = AtomicBoolean(false)

    override fun onLoad(ad: RewardedAd) {
        logger.d { loadedMessage() }

        loaded.set(true)
        adapter.eventFlow.emitEvent(AdapterEvent.Fill(filledAd))
    }

    /**
     * Does not touch loaded, so a flag already set by an earlier successful load stays set.
     */
    override fun onNoAd(e: IAdLoadingError, ad: RewardedAd) {
        val error = MyTargetErrorMapper.toBidMachineError(e)
        logger.e { loadFailedMessage(error) }

        adapter.eventFlow.emitEvent(AdapterEvent.LoadFailed(error))
    }

    override fun onDisplay(ad: RewardedAd) {
        logger.d { shownMessage() }

        loaded.set(false)
        adapter.eventFlow.emitEvent(AdapterEvent.Shown(filledAd))
        // PaidRevenue is emitted right after Shown on the same display callback, so every shown ad
        // also pays its revenue once, in that order.
        adapter.eventFlow.emitEvent(AdapterEvent.PaidRevenue(filledAd))
    }

    /**
     * The error code is fixed rather than mapped, since this callback receives no SDK error.
     */
    override fun onFailedToShow(ad: RewardedAd) {
        val error = BidMachineError(108)
        logger.e { showFailedMessage(error) }

        loaded.set(false)
        adapter.eventFlow.emitEvent(AdapterEvent.ShowFailed(error))
    }

    override fun onClick(ad: RewardedAd) {
        logger.d { clickedMessage() }
        adapter.eventFlow.emitEvent(AdapterEvent.Clicked(filledAd))
    }

    override fun onReward(reward: Reward, ad: RewardedAd) {
        logger.d { rewardedMessage(reward) }
        // The reward's type only reaches the log; the event's second argument is always null.
        adapter.eventFlow.emitEvent(AdapterEvent.OnReward(filledAd, null))
    }

    override fun onDismiss(ad: RewardedAd) {
        logger.d { closedMessage() }
        adapter.eventFlow.emitEvent(AdapterEvent.Closed(filledAd))
    }

    /**
     * These builders are called only from inside the logger lambdas.
     */
    companion object {
        private fun loadedMessage() = "ad: event=loaded"

        private fun loadFailedMessage(cause: BidMachineError) = "load: event=failed cause=$cause"

        private fun shownMessage() = "ad: event=shown"

        private fun showFailedMessage(cause: BidMachineError) = "show: event=failed cause=$cause"

        private fun clickedMessage() = "ad: event=clicked"

        private fun rewardedMessage(reward: Reward) = "ad: event=rewarded type=${reward.type}"

        private fun closedMessage() = "ad: event=closed"
    }
}
