package io.bidmachine.plus.mediation

internal class LoadFailedLambda(private val owner: BannerAdView, private val error: MediationException) {
    fun invoke() {
        // State is set before notifying, so the listener sees LoadingFailed.
        owner.auctionState.value = AuctionState.LoadingFailed
        owner.adapterState = error
        owner.listener.onResult(error)
    }
}
