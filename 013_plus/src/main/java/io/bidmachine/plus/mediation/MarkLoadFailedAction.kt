package io.bidmachine.plus.mediation

internal class MarkLoadFailedAction(
    private val owner: BannerAdController,
    private val adapter: AdapterRef,
) {
    /**
     * The failing adapter is kept as pending before the lazy loader is told about the failure.
     * Does nothing once the controller is destroyed.
     */
    operator fun invoke() {
        if (owner.state.value == BannerState.Destroyed) return
        owner.state.value = BannerState.LoadingFailed
        owner.pendingAdapter = adapter
        owner.lazyLoader.value.onAdFailed(adapter)
    }
}
