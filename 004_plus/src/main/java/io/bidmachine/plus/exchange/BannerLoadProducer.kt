/*
 * Builds a banner request and view from the owning controller's size, placement, extras and view
 * attributes, then starts the load and keeps the producer open until its channel closes. The
 * request listener and the view listener both send lifecycle events into the same producer
 * channel. The controller receives the request and the view before loading begins.
 */
package io.bidmachine.plus.exchange

import android.app.Activity
import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal class BannerLoadProducer(
    private val owner: BannerAdController,
    private val activity: Activity,
    private val bidPayload: String,
) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    suspend fun produce(producerScope: ProducerScope<LifecycleEvent>) {
        with(producerScope) {
            // Adaptive sizes are checked first and keep the controller's width and height.
            // Leaderboard and MREC map to their SDK counterparts, and any other size falls back to
            // the standard banner.
            val adSize: io.bidmachine.BannerAdSize = with(owner) {
                when {
                    size.isAdaptive() -> io.bidmachine.BannerAdSize.adaptive(size.width, size.height)
                    size == BannerAdSize.Leaderboard -> io.bidmachine.BannerAdSize.Leaderboard
                    size == BannerAdSize.MREC -> io.bidmachine.BannerAdSize.MediumRectangle
                    else -> io.bidmachine.BannerAdSize.Banner
                }
            }
            val adRequest = AdPlacementConfig.bannerBuilder(adSize)
                .withPlacementId(owner.placement)
                .withCustomParams(
                    CustomParams().apply {
                        addParams(owner.extras.extras)
                    }
                )
                .build()
                .let { adPlacementConfig ->
                    BannerRequest.Builder(adPlacementConfig)
                        .setBidPayload(bidPayload)
                        .setListener(AdRequestEventSender(owner.placement, channel))
                        .build()
                }
            val ad = BannerView(activity, owner.attributes, owner.defStyleAttr)
                .apply {
                    setListener(BannerAdEventSender(owner.placement, channel))
                }
            // The request and the view are stored on the controller before load is called, so they
            // are already set when the first events arrive.
            owner.request = adRequest
            owner.ad = ad
            ad.load(adRequest)
            // Removing the view listener when the channel closes keeps later banner callbacks from
            // reaching the closed channel.
            awaitClose {
                ad.setListener(null)
            }
        }
    }

}
