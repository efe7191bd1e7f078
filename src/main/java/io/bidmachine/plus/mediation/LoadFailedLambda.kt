package io.bidmachine.plus.mediation

internal class LoadFailedLambda(private val owner: BannerAdView, private val error: MediationException) {
    fun invoke() {
        // State is set before notifying, so the listener sees FillFailed.
        owner.state.value = AuctionState.FillFailed
        owner.adapterState = error
        owner.listener.onLoadFailed(error)
    }
}
