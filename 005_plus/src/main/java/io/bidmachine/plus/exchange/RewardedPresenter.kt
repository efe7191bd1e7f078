/*
 * Presenter for rewarded ads. For each load it builds a rewarded placement config from its
 * placement id and the caller's params. It then pairs a request carrying the bid payload with a
 * new RewardedAd. Both listeners get the same channel, so request and ad callbacks feed one load
 * flow.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.SendChannel

class RewardedPresenter(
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
    ): Pair<RewardedRequest, RewardedAd> {
        // The caller's params become the placement's custom params, and the same placementId is
        // also handed to both listeners.
        val placementConfig = AdPlacementConfig.rewardedBuilder()
            .withPlacementId(placementId)
            .withCustomParams(CustomParams().apply { addParams(params) })
            .build()

        // The infix to forms the Pair with the request first and the ad second, matching how
        // AdLoadProducer reads them.
        return RewardedRequest
            .Builder(placementConfig)
            .setBidPayload(bidPayload)
            .setListener(AdRequestChannelListener(placementId, channel))
            .build() to
            RewardedAd(context)
                .setListener(RewardedChannelListener(placementId, channel))
    }

}
