/*
 * Tears down an AbstractFullscreenAd in one pass: it destroys the loader, marks the state
 * Destroyed, drops the current ad, destroys the mediator as an AuctionController, and destroys the
 * owner's coroutine scope last.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdState
import io.bidmachine.plus.mediation.AuctionController
import io.bidmachine.plus.mediation.adapter.AdapterAdObject

/**
 * Destroy coroutine — full resource teardown for an [AbstractFullscreenAd].
 */
private class DestroyCoroutine<A : AdapterAdObject>(
    private val owner: AbstractFullscreenAd<A>,
) {
    suspend fun invoke() {
        owner.loader.destroy()
        owner.stateController.set(AdState.Destroyed)
        owner.currentAd = null
        (owner.mediator as AuctionController).destroy()
        owner.scoped.destroy()
    }
}
