/*
 * Starts one ad load: it logs the start, builds a request from the activity using the owner's
 * factory, and passes it to the owner's auction runner.
 */
package io.bidmachine.plus.internal.mediation

import android.app.Activity

internal class AuctionStarter(
    private val owner: AdOwner,
    private val activity: Activity
) {

    fun run() {
        owner.logger.d { loadStartedMessage() }
        val offer = owner.requestFactory(activity)
        owner.auctionRunner.load(offer)
    }

    private companion object {
        fun loadStartedMessage(): String =
            "load: event=started"
    }
}
