package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdData
import io.bidmachine.plus.mediation.AdReporter
import io.bidmachine.plus.mediation.AdStateEmpty
import io.bidmachine.plus.mediation.AdStateLoaded
import io.bidmachine.plus.mediation.EcpmRecordTask
import io.bidmachine.plus.mediation.RewardData
import io.bidmachine.plus.mediation.RewardType
import io.bidmachine.plus.mediation.RewardedEvent
import io.bidmachine.plus.mediation.RewardedParams
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.AdInfoMapper
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent

import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.withContext

/**
 * Maps each [AdapterEvent] of a shown ad onto the public
 * [io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent] stream of [owner].
 *
 * The `Closed` arm releases the loaded auction state and stops the owner's event collection
 * after the event has been dispatched.
 * [adInfo] is the filled ad captured at load, used for the expiry check.
 */
internal class AdapterEventHandler(
    private val owner: BannerAdController,
    private val reporter: AdReporter,
    private val adInfo: AdData,
) {

    suspend operator fun invoke(event: AdapterEvent) {
        when (event) {
            // These have no public lifecycle counterpart.
            AdapterEvent.Load,
            is AdapterEvent.Loaded,
            is AdapterEvent.LoadFailed,
            AdapterEvent.NoFill,
            AdapterEvent.Destroyed -> Unit

            is AdapterEvent.Rewarded -> {
                val ad = AdInfoMapper.toAdInfo(event.ad, owner.placement)
                val reward = event.reward
                owner.dispatchEvent(
                    LifecycleEvent.Rewarded(
                        ad = ad,
                        reward = reward,
                    ),
                ) { onRewarded(reporter, event) }
            }

            is AdapterEvent.Clicked -> {
                // A click is dropped entirely while the reporter is not clickable; no report block
                // is attached.
                if (reporter.isClickable()) owner.dispatchLifecycle(LifecycleEvent.Clicked(AdInfoMapper.toAdInfo(event.ad, owner.placement)))
            }

            is AdapterEvent.Closed -> {
                // Release the held loaded state and hand the released ad to the auction listener.
                val flow = owner.auction.stateFlow
                // getAndUpdate swaps Loaded for Empty atomically, so a repeated Closed finds no
                // Loaded state and calls onClosed at most once per loaded ad.
                val previous = flow.getAndUpdate { state ->
                    if (state is AdStateLoaded) AdStateEmpty else state
                }
                // Any non-loaded state is left unchanged and the listener is not called.
                if (previous is AdStateLoaded) {
                    owner.auction.listener.onClosed(previous.ad)
                }
                // The finish report runs as the completion block of this dispatch, before the
                // collector is cancelled below.
                owner.dispatchEvent(
                    LifecycleEvent.Closed(AdInfoMapper.toAdInfo(event.ad, owner.placement)),
                ) { ReportFinishReference(reporter).invoke() }
                // Finish the collector after the event has been emitted.
                owner.collectJob?.cancel()
                // Cleared so a later Closed sees no job to cancel.
                owner.collectJob = null
            }

            is AdapterEvent.Shown -> {
                owner.dispatchEvent(
                    LifecycleEvent.Impression(AdInfoMapper.toAdInfo(event.ad, owner.placement)),
                ) { ReportShowReference(reporter).invoke() }
            }

            is AdapterEvent.Impression -> {
                // Only a finite, positive eCPM is recorded.
                if (Math.abs(event.ad.ecpm) <= Double.MAX_VALUE && event.ad.ecpm > 0) {
                    // The eCPM record runs on the pricer's dispatcher and is awaited before
                    // RevenuePaid is dispatched, so the record precedes the event. NaN fails the
                    // abs check and infinity exceeds MAX_VALUE; zero and negatives fail the second
                    // test.
                    withContext(owner.ecpmPricer.dispatcher) {
                        EcpmRecordTask(owner.ecpmPricer, owner.size, event.ad.ecpm).invoke()
                    }
                }
                owner.dispatchEvent(
                    LifecycleEvent.RevenuePaid(AdInfoMapper.toAdInfo(event.ad, owner.placement)),
                ) { onImpression(reporter, event) }
            }

            is AdapterEvent.ShowFailed -> {
                // The public event carries no ad; the failure is only flagged on the reporter.
                owner.dispatchEvent(
                    LifecycleEvent.ShowFailed(ad = null, error = ErrorMapper.toBidMachineError(event.cause)),
                ) { ReportShowFailedReference(reporter).invoke() }
            }

            is AdapterEvent.Expired -> {
                // The public event is emitted only when the auction accepts the expiry of this ad.
                if (owner.auction.onObjectUpdate(adInfo)) {
                    // Checked against adInfo captured at load, not event.ad.
                    owner.dispatchLifecycle(LifecycleEvent.Expired(AdInfoMapper.toAdInfo(event.ad, owner.placement)))
                }
            }
        }
    }

    private companion object {

        /**
         * A null reward gives RewardData with null amount and label; amount is widened to Double.
         */
        fun onRewarded(reporter: AdReporter, event: AdapterEvent.Rewarded) {
            val reward = event.reward
            reporter.report(
                RewardedEvent(
                    RewardedParams(
                        type = RewardType.Rewarded,
                        adKey = reporter.ad.adKey,
                        auctionKey = reporter.ad.auctionKey,
                        rewardData = RewardData(reward?.amount?.toDouble(), reward?.label),
                    ),
                ),
            )
        }

        fun onImpression(reporter: AdReporter, impression: AdapterEvent.Impression) {
            reporter.reportImpression(impression.ad)
        }
    }
}
