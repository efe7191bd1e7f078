/*
 * Base for full-screen presenters. Each subclass supplies a request and ad pair wired to a
 * channel. loadFlow turns one load into a callback flow driven by AdLoadProducer. show runs
 * ShowAdAction on the injected scope and dispatcher. The inherited ad and adRequest fields, set
 * during loading, are what canShow and show later read.
 */
package io.bidmachine.plus.exchange

import android.app.Activity
import android.content.Context
import io.bidmachine.FullScreenAd
import io.bidmachine.FullScreenAdRequest
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

abstract class BaseFullscreenPresenter(
    val context: Context,
    val scope: CoroutineScoped,
    val dispatcher: CoroutineDispatcher
) : BaseAdObject(), FullscreenAdPresenter {

    /**
     * False when no ad is stored yet or the stored object is not a FullScreenAd.
     */
    val canShow: Boolean get() = (ad as? FullScreenAd)?.canShow() ?: false

    abstract fun createRequestAndAd(
        context: Context,
        bidPayload: String,
        params: Map<String, Any?>,
        channel: SendChannel<Any>
    ): Pair<FullScreenAdRequest, FullScreenAd>

    /**
     * The flow is cold: nothing loads until it is collected, and each collection builds a fresh
     * request and ad.
     */
    override fun loadFlow(bidPayload: String, params: Map<String, Any?>): Flow<Any> =
        callbackFlow<Any> { AdLoadProducer(this@BaseFullscreenPresenter, bidPayload, params).produce(this) }

    /**
     * Returns at once, because the show is launched on the dispatcher, so state may not yet be
     * Showing when this returns.
     */
    override fun show(activity: Activity) {
        scope.scope.launch(dispatcher) { ShowAdAction(this@BaseFullscreenPresenter).run() }
    }

}
