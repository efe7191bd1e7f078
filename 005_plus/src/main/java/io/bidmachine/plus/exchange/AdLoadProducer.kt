/*
 * Runs one full-screen ad load inside a callbackFlow producer. The presenter builds a request and
 * ad whose listeners send into this flow's channel. Both are stored on the presenter before
 * loading starts, and the producer then waits until the flow closes.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.FullScreenAd
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class AdLoadProducer(
    private val presenter: BaseFullscreenPresenter,
    private val bidPayload: String,
    private val params: Map<String, Any?>
) {

    suspend fun produce(producerScope: ProducerScope<Any>) = producerScope.run {
        val requestWithAd = presenter.createRequestAndAd(presenter.context, bidPayload, params, channel)

        presenter.adRequest = requestWithAd.first
        presenter.ad = requestWithAd.second

        // Loading starts only after the pair is stored, so callbacks arriving from this load find
        // presenter.ad and adRequest already set.
        requestWithAd.second.load(requestWithAd.first)

        // callbackFlow requires this wait to keep the channel open. On close, the ad's listener is
        // removed so it stops sending into the closed channel.
        awaitClose {
            clearListener(requestWithAd.second)
        }
    }

    private companion object {

        fun clearListener(ad: FullScreenAd) {
            ad.setListener(null)
        }

    }

}
