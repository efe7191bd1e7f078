/*
 * Builds the interstitial request and ad for FullscreenAdPresenterBase. The placement id and
 * extras go into an interstitial placement config, and the optional bid becomes the request's bid
 * payload. The request and the ad each get a listener that forwards into the flow's channel.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.SendChannel

internal class InterstitialPresenter(
    private val placementId: String,
    scoped: CoroutineScoped,
    private val extras: AdExtras,
    dispatcher: CoroutineDispatcher
) : FullscreenAdPresenterBase(scoped, dispatcher) {

    /**
     * Both listeners share the placement id and channel, so request events and ad events arrive in
     * one flow.
     */
    override fun initAd(
        context: Context,
        bid: String?,
        channel: SendChannel<Any>
    ): Pair<InterstitialRequest, InterstitialAd> {
        // A new CustomParams is filled from extras.extras on every call.
        val config =
            AdPlacementConfig
                .interstitialBuilder()
                .withPlacementId(placementId)
                .withCustomParams(CustomParams().apply { addParams(extras.extras) })
                .build()
        // The bid goes to setBidPayload as given, including null.
        val request =
            InterstitialRequest
                .Builder(config)
                .setBidPayload(bid)
                .setListener(AdRequestChannelListener(placementId, channel))
                .build()
        val interstitialAd =
            InterstitialAd(context)
                .setListener(InterstitialChannelListener(placementId, channel))
        // The base class stores both halves of the pair and then calls load(request) on the ad.
        return Pair(request, interstitialAd)
    }
}
