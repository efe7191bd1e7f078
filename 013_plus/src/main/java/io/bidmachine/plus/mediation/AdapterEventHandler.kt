/*
 * Reacts to events from a banner adapter: each event is logged at debug level, and only show
 * failures, clicks, paid revenue and expiry change anything. Those branches update the dispatcher,
 * controller state or revenue holder, then pass the event on to the controller's lazy loader.
 * Expiry also asks the auction runner to hide the fill result given at construction.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.AdType

internal class AdapterEventHandler(
    private val controller: BannerAdController,
    private val dispatcher: AdEventDispatcher,
    private val fillResult: FillResult,
) {

    suspend fun handle(event: AdapterEvent) {
        controller.logger.d {
            formatEvent(event)
        }
        // Fill, NoFill, Shown, LoadFailed, OnReward and Closed are only logged above; no branch
        // acts on them.
        when (event) {
            is AdapterEvent.Fill -> Unit
            AdapterEvent.NoFill -> Unit
            is AdapterEvent.Shown -> Unit
            is AdapterEvent.LoadFailed -> Unit
            is AdapterEvent.OnReward -> Unit
            is AdapterEvent.Closed -> Unit
            is AdapterEvent.ShowFailed -> {
                // The dispatcher is marked finished before the state moves to DisplayingFailed and
                // the loader hears the cause.
                dispatcher.finished.set(true)
                controller.state.value = BannerState.DisplayingFailed
                controller.lazyLoader.value.onShowFailed(event.cause)
            }

            is AdapterEvent.Clicked -> {
                // The click takes its contexts from the dispatcher's fill result, not from the
                // fillResult passed to this handler.
                val clickEvent = ClickEvent(
                    treeContext = dispatcher.fillResult.treeContext,
                    eventContext = dispatcher.fillResult.eventContext,
                )
                dispatcher.dispatch(ClickAction(clickEvent))
                controller.lazyLoader.value.onClicked(event.ad)
            }

            is AdapterEvent.PaidRevenue -> {
                // The ad is reported to the dispatcher first, then its ecpm is tracked under a
                // Banner type sized by the controller.
                dispatcher.onFilled(event.ad)
                val holder = controller.revenueHolder
                val adType = AdType.Banner(controller.bannerSize)
                holder.trackRevenue(adType, event.ad.ecpm)
                controller.lazyLoader.value.onPaidRevenue(event.ad)
            }

            is AdapterEvent.Expired -> {
                controller.lazyLoader.value.onExpired(event.ad)
                controller.auctionRunner.hideIfActive(fillResult)
            }
        }
    }

    private companion object {
        fun formatEvent(event: AdapterEvent): String =
            "ad: event=adapter_event value=$event"
    }
}
