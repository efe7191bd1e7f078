/*
 * Handles a lost auction by banner state: a running auction is destroyed and reported as
 * cancelled; a filled winner is told the price and loss reason, then destroyed.
 */
package io.bidmachine.plus.mediation

import java.util.concurrent.CancellationException

internal class AuctionLossNotifier(private val auction: BannerAdView, private val price: Double, private val lossReason: String) {
    fun run() {
        // Ordinal 1: an auction is running, ordinal 2: an ad has been filled
        when (auction.state.value.ordinal) {
            1 -> {
                auction.destroyAd()
                auction.listener?.onLoadFailed(CancellationException("Auction cancelled"))
            }

            2 -> {
                // Only the first call that flips winnerConsumed acts.
                if (auction.winnerConsumed.getAndSet(true).not()) {
                    auction.winner?.ad?.notifyLoss(price, lossReason)
                    auction.destroyAd()
                }
            }
        }
    }
}
