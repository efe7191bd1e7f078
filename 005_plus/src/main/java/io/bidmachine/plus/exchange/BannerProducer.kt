/*
 * Drives one banner load as a channel producer: it creates the request and view, stores both on
 * the shared holder, starts loading and then suspends until the channel closes. Request callbacks
 * and view events both go into the same producer channel, so a collector sees them as one stream
 * of LifecycleEvent values.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Builds a [BannerRequest] and a banner view for the holder, loads the ad
 * and detaches the view's events once the producer is closed.
 */
internal class BannerProducer(
    private val params: BannerFlowAd,
    private val bidPayload: String,
    private val customParams: Map<String, String>,
) {

    suspend fun produce(producerScope: ProducerScope<LifecycleEvent>) = with(params) {
        val bannerRequest: BannerRequest
        val ad: EventBannerView
        BannerRequest.Builder(
            AdPlacementConfig.bannerBuilder(size.asAdSize())
                .withPlacementId(placement)
                .withCustomParams(CustomParams().apply { addParams(customParams) })
                .build()
        ).wire(
            bidPayload,
            AdRequestChannelListener(
                placement,
                producerScope.channel
            )
        ).build().to(
            config.newInstance(
                context,
                attributeSet,
                defStyleAttr,
                placement
            ).wire(producerScope.channel)
        ).let {
            bannerRequest = it.first
            ad = it.second
        }
        // The holder receives this load's request and view before loading starts, so win
        // notification and the banner's view refer to these objects.
        adRequest = bannerRequest
        this.ad = ad

        ad.load(bannerRequest)
        // This suspends for the producer's lifetime. Whether the channel closes or the coroutine
        // is cancelled, the view's events are cleared, so it stops sending into a closed channel.
        producerScope.awaitClose {
            ad.detachEvents()
        }
    }

    private fun BannerRequest.Builder.wire(
        bidPayload: String,
        listener: RequestListener,
    ): BannerRequest.Builder = apply {
        setBidPayload(bidPayload)
        setListener(listener)
    }

    private fun EventBannerView.wire(
        listener: FlowAdChannel
    ): EventBannerView = apply { setEvents(listener) }

    private fun EventsAd.detachEvents() {
        (this as EventBannerView).setEvents(null)
    }

    // Maps the plus banner size onto the SDK's banner size.
    private fun BannerAdSize.asAdSize(): io.bidmachine.BannerAdSize = when {
        // Adaptive is checked first, so an adaptive size keeps its own width and height. Any other
        // size that is not Leaderboard or MREC falls back to the standard banner.
        isAdaptive -> io.bidmachine.BannerAdSize.adaptive(width, height)
        this == BannerAdSize.Leaderboard -> io.bidmachine.BannerAdSize.Leaderboard
        this == BannerAdSize.MREC -> io.bidmachine.BannerAdSize.MediumRectangle
        else -> io.bidmachine.BannerAdSize.Banner
    }
}
