package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class MarkLoadedAction(
    private val owner: BannerAdController,
    private val bid: FillResult,
) {
    /**
     * Stores the loaded bid, wires a fresh event dispatcher against the new
     * adapter's event flow, flips the state to `Loaded` and tells the lazy
     * loader about the bid. Does nothing once the controller is destroyed.
     */
    operator fun invoke() {
        // A destroyed controller must not be revived into the Loaded state or start collecting
        // events again.
        if (owner.state.value == BannerState.Destroyed) return
        // Resets the win flag so the new bid can get its own win notification.
        owner.winNotified.set(false)
        owner.attempt = bid
        // Stops collecting the previous adapter's events before the new dispatcher takes over.
        owner.job?.cancel()
        val newAd = AdEventDispatcher(
            sink = owner.eventSink,
            bid = bid,
            isShownProbe = IsPresentedFunction(owner),
        )
        owner.currentAd.set(newAd)
        // Assumes every loaded adapter exposes an event flow; otherwise the cast throws.
        owner.job = (bid.adapter as AdapterEventFlow).adEvent
            .onEach(AdapterEventHandler(owner, newAd, bid))
            .launchIn(owner.coroutineScope.scope)
        // The state becomes Loaded only after the event collection is running, so early events are
        // not lost.
        owner.state.value = BannerState.Loaded
        owner.lazyLoader.value.onAdLoaded(bid.provider)
    }
}
