/*
 * Tears down a banner controller: marks it Destroyed first, then stops observing, destroys the
 * auction, clears the winner, cancels event collection and removes views.
 */
package io.bidmachine.plus.mediation

class DestroyCoroutine(
        private val controller: BannerAdView,
) {

        suspend fun run() {
            controller.state.value = AuctionState.Destroyed
            controller.viewObserver.stop()
            controller.auctionController.destroy()
            controller.applyWinner(winner = null)

            controller.job?.cancel()
            controller.job = null

            controller.removeAllViews()
        }
    }
