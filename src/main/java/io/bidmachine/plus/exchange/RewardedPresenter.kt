/*
 * Builds the rewarded request and ad for FullscreenAdPresenterBase. The placement id and extras go
 * into a rewarded placement config, and the optional bid becomes the request's bid payload. The
 * request and the ad each get a listener that forwards into the flow's channel.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.SendChannel

internal class RewardedPresenter(
    private val placementId: String,
    scoped: CoroutineScoped,
    private val extras: AdExtras,
    dispatcher: CoroutineDispatcher
) : FullscreenAdPresenterBase(scoped, dispatcher) {

    /**
     * The request listener and the RewardedChannelListener share the placement id and channel, so
     * all events reach one flow.
     */
    override fun initAd(
        context: Context,
        bid: String?,
        channel: SendChannel<Any>
    ): Pair<RewardedRequest, RewardedAd> {
        // A new CustomParams is filled from extras.extras on every call.
        val config =
            AdPlacementConfig
                .rewardedBuilder()
                .withPlacementId(placementId)
                .withCustomParams(CustomParams().apply { addParams(extras.extras) })
                .build()
        // The bid goes to setBidPayload as given, including null.
        val request =
            RewardedRequest
                .Builder(config)
                .setBidPayload(bid)
                .setListener(AdRequestChannelListener(placementId, channel))
                .build()
        // The RewardedAd is bound to the passed context, which the base class supplies as the
        // Activity from observeAd.
        val interstitialAd =
            RewardedAd(context)
                .setListener(RewardedChannelListener(placementId, channel))
        // The base class stores both halves of the pair and then calls load(request) on the ad.
        return Pair(request, interstitialAd)
    }
}
