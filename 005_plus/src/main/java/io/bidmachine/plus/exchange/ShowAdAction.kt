/*
 * Shows the presenter's stored full-screen ad and then sets state to Showing. It does nothing when
 * no FullScreenAd is stored.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.FullScreenAd
import io.bidmachine.plus.AdState

class ShowAdAction(private val presenter: BaseFullscreenPresenter) {

    fun run() = (presenter.ad as? FullScreenAd)?.let {
        it.show()
        presenter.stateController.set(AdState.Showing)
    }

}
