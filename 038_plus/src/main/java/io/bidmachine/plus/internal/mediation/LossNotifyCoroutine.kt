package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdState
import io.bidmachine.plus.mediation.AuctionController
import io.bidmachine.plus.mediation.MediationWinner
import io.bidmachine.plus.mediation.WinnerReleaser
import io.bidmachine.plus.mediation.adapter.AdapterAdObject

/**
 * Loss-notify coroutine — reports the loss to the current ad, or to the
 * winner stored by the mediator when no ad is current; then destroys the
 * loader, releases the mediator's winners, stops its load job and moves a
 * Loaded ad back to Idle.
 */
private class LossNotifyCoroutine<A : AdapterAdObject>(
    private val owner: AbstractFullscreenAd<A>,
    private val price: Double,
    private val reason: String,
) {
    suspend fun invoke() {
        // Fall back to the winner stored by the mediator when no ad is current.
        val resolvedInner = owner.currentAd
            ?: ((owner.mediator as AuctionController).slots.resultRef.get() as MediationWinner<*>?)?.ad

        // With no current or stored ad there is nothing to notify, so the loader and mediator are
        // left untouched.
        if (resolvedInner == null) return

        resolvedInner.notifyLoss(price, reason)
        owner.loader.destroy()
        owner.currentAd = null
        owner.winPending = false

        // Release the mediator's pending and stored winners.
        val mediator = owner.mediator as AuctionController
        val pendingWinner = mediator.slots.pendingWinner
        mediator.slots.pendingWinner = null
        if (pendingWinner != null) {
            (mediator.releaser as WinnerReleaser).release(pendingWinner)
        }
        val storedWinner = mediator.slots.resultRef.get() as MediationWinner<*>?
        if (storedWinner != null && mediator.slots.resultRef.get() == storedWinner) {
            mediator.slots.resultRef.set(null)
            mediator.slots.resultReserved = false
        }
        if (storedWinner != null) {
            (mediator.releaser as WinnerReleaser).release(storedWinner)
        }
        // A reservation with no stored result would block later results, so it is dropped.
        if (mediator.slots.resultReserved && mediator.slots.resultRef.get() == null) {
            mediator.slots.resultReserved = false
        }
        // Bumping the generation marks work from earlier loads as stale.
        mediator.generation++
        if (!mediator.loadPolicy.isPersistent()) {
            mediator.loadJob?.cancel()
        }
        mediator.loadJob = null

        // Only Loaded falls back to Idle; a Showing ad keeps its state.
        if (owner.stateController.current == AdState.Loaded) {
            owner.stateController.set(AdState.Idle)
        }
    }
}
