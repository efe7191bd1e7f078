package io.bidmachine.plus.internal.mediation

/**
 * Reset-flag coroutine — clears the deferred-win flag set by [WinNotifyCoroutine].
 */
private class ResetFlagCoroutine(
    private val owner: AbstractFullscreenAd,
) {
    suspend fun invoke() {
        // Afterwards a later Showing state will not treat an earlier win as pending.
        owner.winPending = false
    }
}
