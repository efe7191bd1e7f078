/*
 * Reacts to adapter events for one banner fill. Load, fill, reward, shown and closed events are
 * only logged, and clicks are forwarded to the listener. A show failure sets the state to
 * DisplayingFailed, and expiry may clear the auction's held result. Revenue events with a positive
 * eCPM are saved under a banner format key on the dependencies' dispatcher before the listener
 * hears of them.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.AdType
import kotlinx.coroutines.withContext

// Maps adapter events to listener callbacks, state transitions and persistence.
internal class AdEventHandler(
    private val controller: BannerAdView,
    private val adObject: FillResult,
) {
    suspend fun handle(event: AdapterEvent) {
        controller.logger.d { event.toString() }
        when (event) {
            is AdapterEvent.LoadFailed -> Unit

            AdapterEvent.NoFill -> Unit

            is AdapterEvent.Fill -> Unit

            is AdapterEvent.OnReward -> Unit

            is AdapterEvent.Shown -> Unit

            is AdapterEvent.Clicked -> {
                controller.listener.onAdClicked(event.ad)
            }

            is AdapterEvent.Closed -> Unit

            is AdapterEvent.PaidRevenue -> {
                // A missing eCPM becomes 0.0, which persistence skips, so only positive values are
                // stored; withContext suspends until the save ends, so onRevenuePaid runs after
                // it.
                persistence(
                    controller.adapterConfig,
                    MediationKeys.formatKey(AdType.Banner(controller.bannerSize), controller.bannerSize),
                    event.ad.ecpm ?: 0.0,
                )
                controller.listener.onRevenuePaid(event.ad)
            }

            is AdapterEvent.ShowFailed -> {
                controller.state.value = AuctionState.DisplayingFailed
                controller.listener.onShowFailed(event.cause)
            }

            is AdapterEvent.Expired -> {
                controller.listener.onAdExpired(event.ad)
                val auction = controller.auctionController as AuctionController
                val holder = auction.slots
                // Drop the expired fill only if it is still the held winner.
                if (holder.resultRef.get() == adObject) {
                    holder.resultRef.set(null)
                    // Resetting completed together with the result marks the slot as empty again,
                    // and the same fill is also removed from the candidates.
                    holder.completed = false
                    auction.candidates.remove(adObject)
                }
            }
        }
    }

    private suspend fun persistence(persistence: MediationDependencies, key: String, ecpm: Double) {
        if (ecpm <= 0.0) return
        withContext(persistence.dispatcher) {
            SaveEcpmCoroutine(persistence.storage, key, ecpm).run()
        }
    }
}
