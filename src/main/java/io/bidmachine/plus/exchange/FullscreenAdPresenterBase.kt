/*
 * Shared base for fullscreen presenters. observeAd gets a request and an ad from the subclass's
 * initAd, whose listeners send into the callbackFlow channel. It stores both in BaseAd's fields
 * and starts the load, and the flow stays open until its collector stops, when the ad's listener
 * is cleared. show and canShow read the stored ad, so they act only after observeAd has run.
 */
package io.bidmachine.plus.exchange

import android.app.Activity
import io.bidmachine.FullScreenAd
import io.bidmachine.FullScreenAdRequest
import io.bidmachine.plus.AdState
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

internal abstract class FullscreenAdPresenterBase(
    scoped: CoroutineScoped,
    protected val dispatcher: CoroutineDispatcher,
) : BaseAd<FullScreenAdRequest, FullScreenAd>(), CoroutineScoped by scoped, FullscreenAdPresenter {

    /**
     * The flow is cold: nothing is built until it is collected, and each collection creates a
     * fresh request and ad that replace the stored ones.
     */
    override fun observeAd(activity: Activity, bid: String?): Flow<Any> = callbackFlow {
        val (request, ad) = initAd(activity, bid, channel)
        adRequest = request
        this@FullscreenAdPresenterBase.ad = ad
        // The fields are assigned before load, so canShow and show already refer to this ad once
        // loading begins.
        ad.load(request)
        // Detach the listener once the collector stops listening
        awaitClose { clearListener(ad) }
    }

    /**
     * BaseAd's destroy, which releases the ad and its request; the scope delegation would
     * otherwise hide it.
     */
    override fun destroy() = super.destroy()

    /**
     * Sets the ad's listener to null, which drops the channel listener attached in initAd.
     */
    private fun clearListener(ad: FullScreenAd) {
        ad.setListener(null)
    }

    /**
     * Stays false until observeAd has stored an ad.
     */
    override val canShow: Boolean get() = ad?.canShow() ?: false

    override fun show(activity: Activity) {
        // Runs on the given dispatcher; when no ad is stored the coroutine does nothing and the
        // state is left as it was.
        scope.launch(dispatcher) {
            ad?.let { ad ->
                ad.show()
                // The state becomes Showing only after show() has returned.
                stateController.set(AdState.Showing)
            }
        }
    }
}
