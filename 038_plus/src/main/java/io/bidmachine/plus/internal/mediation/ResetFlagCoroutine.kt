package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.adapter.AdapterAdObject

/**
 * Reset-flag coroutine — clears the deferred-win flag set by [WinNotifyCoroutine].
 */
private class ResetFlagCoroutine<A : AdapterAdObject>(
    private val owner: AbstractFullscreenAd<A>,
) {
    suspend fun invoke() {
        // Afterwards a later Showing state will not treat an earlier win as pending.
        owner.winPending = false
    }
}
