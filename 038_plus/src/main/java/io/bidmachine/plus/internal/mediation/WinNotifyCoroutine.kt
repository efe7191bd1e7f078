package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdState
import io.bidmachine.plus.mediation.adapter.AdapterAdObject

/**
 * Win-notify coroutine — while the ad is loading or loaded, records a
 * pending win; while it is showing, notifies the current [AdapterAdObject]
 * once.
 */
private class WinNotifyCoroutine<A : AdapterAdObject>(
    private val owner: AbstractFullscreenAd<A>,
) {
    suspend fun invoke() {
        when (owner.stateController.current) {
            // Loading and Loaded only record the win; the adapter is not notified until the ad
            // shows.
            AdState.Loading,
            AdState.Loaded,
            -> owner.winPending = true

            AdState.Showing -> {
                val inner = owner.currentAd ?: return
                // Compared by identity, so each adapter object is notified at most once, even on
                // repeated wins.
                if (owner.lastWinAd !== inner) {
                    owner.lastWinAd = inner
                    inner.notifyWin()
                }
            }

            // Other states: the win signal is dropped.
            AdState.Idle,
            AdState.Consumed,
            AdState.Expired,
            AdState.Destroyed,
            -> Unit
        }
    }
}
