/*
 * Attempts to show a loaded banner by reading the controller's auction state. Only the Loaded
 * state leads to a display attempt, which takes a showable winner from the auction controller and
 * switches the state to Displaying before applying the banner. The failure states report the last
 * error, or a not-ready error, to the listener. Idle, Displaying, Closed and Destroyed do nothing.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterAdObject

// Suspend implementation of show ad: read the auction state, pick the winning ad
// for Loaded -> Displaying, or report the error to the listener otherwise.
private class ShowAdCoroutine(
    private val controller: BannerAdView,
) {
    fun run() {
        when (controller.adapterState.value) {
            AuctionState.Idle,
            AuctionState.Displaying,
            AuctionState.Closed,
            AuctionState.Destroyed,
            -> Unit

            AuctionState.Loaded -> {
                val winner = (controller.auctionController as AuctionController).takeShowable()

                // The compare-and-set lets only one caller move Loaded to Displaying; if the state
                // changed meanwhile, this path logs it and reports an error instead.
                if (winner != null && controller.adapterState.compareAndSet(
                        AuctionState.Loaded,
                        AuctionState.Displaying,
                    )
                ) {
                    val ad = winner.ad as? AdapterAdObject.Banner
                    if (ad != null) {
                        controller.applyWinner(controller, ad)
                        return
                    }
                    controller.logger.d { "AdapterAdObject(${winner.ad}: no ad view." }
                } else {
                    controller.logger.d { "Not loaded. Current state: ${controller.adapterState.value}" }
                }
                AdStateLogger.log(controller.adapterState.value, controller.logger)
                // With no recorded lastError, the listener receives an IllegalStateException with
                // the message "Ad is not ready".
                controller.listener?.onResult(controller.lastError ?: IllegalStateException("Ad is not ready"))
            }

            AuctionState.Failed,
            AuctionState.DisplayingFailed,
            AuctionState.Expired,
            -> controller.listener?.onResult(controller.lastError ?: IllegalStateException("Ad is not ready"))
        }
    }
}
