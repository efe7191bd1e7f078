/*
 * Loads a BidMachine banner for a placement as a cold flow: collecting observeAd builds the
 * request and the BannerView, keeps both in the BaseAd fields, and starts the load. The request
 * and the view both push their listener callbacks into the flow's channel, so one collector
 * receives every load and lifecycle callback. Coroutine scope access is handed to the scoped
 * object given in the constructor.
 */
package io.bidmachine.plus.exchange

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import io.bidmachine.AdPlacementConfig
import io.bidmachine.CustomParams
import io.bidmachine.banner.BannerRequest
import io.bidmachine.banner.BannerView
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class BannerExchange(
    private val attributes: AttributeSet?,
    private val defStyleAttr: Int,
    private val scoped: CoroutineScoped,
    private val placementId: String,
    private val adSize: BannerAdSize,
    private val adExtras: DefaultIntegrationAdExtras,
) : BaseAd<BannerRequest, BannerView>(), CoroutineScoped {

    /**
     * Returns the request and the view as a pair, both wired to the same channel and placement id.
     */
    override fun initAd(
        context: Context,
        bidPayload: String?,
        channel: SendChannel<Any?>,
    ): Pair<BannerRequest, BannerView> {
        return BannerRequest.Builder(
            AdPlacementConfig.bannerBuilder(
                when {
                    // The adaptive flag is checked first, so an adaptive size uses its own width
                    // and height even if it would also match a fixed size.
                    adSize.isAdaptive -> io.bidmachine.BannerAdSize.adaptive(
                        adSize.width,
                        adSize.height,
                    )
                    // Leaderboard and MREC map to their SDK sizes, and any other size falls back
                    // to the standard Banner.
                    adSize == BannerAdSize.Leaderboard -> io.bidmachine.BannerAdSize.Leaderboard
                    adSize == BannerAdSize.MREC -> io.bidmachine.BannerAdSize.MediumRectangle
                    else -> io.bidmachine.BannerAdSize.Banner
                }
            ).withPlacementId(placementId).withCustomParams(CustomParams().apply {
                // The extras are copied into the custom params once, when the request is built.
                addParams(adExtras.extras)
            }).build()
        ).setBidPayload(
            bidPayload
        ).setListener(
            AdRequestChannelListener(placementId, channel)
        ).build() to BannerView(
            context, attributes, defStyleAttr
        ).also { ad ->
            ad.setListener(BannerChannelListener(placementId, channel))
        }
    }

    override fun observeAd(activity: Activity, bidPayload: String?): Flow<*> {
        return callbackFlow<Any?> {
            // initAd gets the channel of this callbackFlow, so every callback from the request and
            // the view becomes a value emitted by this flow.
            val (request, ad) = initAd(activity, bidPayload, channel)
            // These assignments happen only once a collector starts, so the fields stay unset
            // until the flow is collected.
            this@BannerExchange.adRequest = request
            this@BannerExchange.ad = ad
            ad.load(request)
            // awaitClose keeps the flow open until the collector cancels, then detaches the view's
            // listener.
            awaitClose {
                ad.setListener(null)
            }
        }
    }

    override val coroutineContext: CoroutineContext get() = scoped.coroutineContext

    override val scope: CoroutineScope get() = scoped.scope

}
