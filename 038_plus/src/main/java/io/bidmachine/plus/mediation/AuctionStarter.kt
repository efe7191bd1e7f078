package io.bidmachine.plus.mediation

import android.app.Activity
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.ads.FilledAd
import kotlinx.coroutines.CoroutineScope

internal class AuctionStarter(
    private val activity: BannerAdView,
    private val hostActivity: Activity,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Only the caller that moves the state from Created to InFillProgress starts a load, so
        // concurrent invocations never start two auctions.
        if (activity.state.compareAndSet(AuctionState.Created, AuctionState.InFillProgress)) {
            activity.load(hostActivity)
        } else {
            // Ordinal 1: an auction is running, ordinal 2: an ad has been filled
            when (activity.state.value.ordinal) {
                1 -> {
                    activity.logger.d { auctionInProgressMessage() }
                    // A second load while one runs is reported to the listener as an error, not
                    // ignored.
                    activity.listener?.notifyError(IllegalStateException("A load is already in progress"))
                }

                // When an ad is already filled, the cached result is re-delivered as loaded; with
                // no winner nothing is reported.
                2 ->
                    activity.winner
                        ?.let { result ->
                            val ad: FilledAd = result.filledAd
                            activity.logger.d { bannerLoadedMessage() }
                            activity.listener?.notifyLoaded(ad)
                        }

                else ->
                    activity.logger.d { adStateMessage(activity) }
            }
        }
    }

    private companion object {
        fun auctionInProgressMessage() = "Auction already in progress"
        fun bannerLoadedMessage() = "Banner loaded"
        fun adStateMessage(adView: BannerAdView) = "Ad State=${adView.state.value}"
    }
}
