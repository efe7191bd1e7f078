/*
 * Presenter for interstitial ads. For each load it builds an interstitial placement config from
 * its placement id and the caller's params. It then pairs a request carrying the bid payload with
 * a new InterstitialAd. Both listeners get the same channel, so request and ad callbacks feed one
 * load flow.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.SendChannel

class InterstitialPresenter(
    context: Context,
    private val placementId: String,
    scope: CoroutineScoped,
    dispatcher: CoroutineDispatcher
) : BaseFullscreenPresenter(context, scope, dispatcher) {

    override fun createRequestAndAd(
        context: Context,
        bidPayload: String,
        params: Map<String, Any?>,
        channel: SendChannel<Any>
    ): Pair<InterstitialRequest, InterstitialAd> {
        // The caller's params become the placement's custom params, and the same placementId is
        // also handed to both listeners.
        val placementConfig = AdPlacementConfig.interstitialBuilder()
            .withPlacementId(placementId)
            .withCustomParams(CustomParams().apply { addParams(params) })
            .build()

        // The infix to forms the Pair with the built request first and the ad second, the order
        // AdLoadProducer reads them in.
        return InterstitialRequest
            .Builder(placementConfig)
            .setBidPayload(bidPayload)
            .setListener(AdRequestChannelListener(placementId, channel))
            .build() to
            InterstitialAd(context)
                .setListener(InterstitialChannelListener(placementId, channel))
    }

}
