/*
 * Drives one banner placement through a ShowController. Construction registers an auction listener
 * that wraps this controller, and runAuction starts a banner auction. loadBanner, show, notifyLoss
 * and destroyAd each log, then launch a helper coroutine on this object's own scope without
 * waiting for it. The helpers and showBanner share state through the state flow, fillResult and
 * currentAd. showBanner puts the ad view into the container and holds back the Displayed state and
 * shown callbacks until the container's visibility tracker reports the view visible.
 */
package io.bidmachine.plus.mediation

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.auction.AuctionRequest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class BannerAdController(
    context: CoroutineContext,
    private val logger: TagLogger,
    private val controller: Controller,
    private val revenueHolder: RevenueHolder,
    private val eventBus: EventBusHolder,
    private val placementId: String,
    private val adSize: BannerAdSize,
    private val container: BannerContainer
) : AdWinLossNotifier,
    CoroutineScoped {

    /**
     * Every launch here goes through this scope, either as coroutineScope.scope or through the
     * scope override, and destroy() hands off to it.
     */
    private val coroutineScope = DefaultCoroutineScoped(context)
    override val coroutineContext: CoroutineContext get() = coroutineScope.coroutineContext
    override val scope: CoroutineScope get() = coroutineScope.scope

    var adapterRef: AdCallback? = null
    /**
     * The lambda reads adapterRef when it is called rather than copying its current value, so the
     * listener is not tied to whatever adapterRef held when the lazy value was first built.
     */
    private val lazyLoader = lazy { createLoader { adapterRef } }
    val state = MutableStateFlow(BannerState.Created)
    var fillResult: FillResult? = null
    /**
     * Set once by notifyWin, so the win is never forwarded to the ad twice.
     */
    private val winNotified = AtomicBoolean(false)
    private var job: Job? = null
    private val currentAd = AtomicReference<AdEventDispatcher?>(null)

    /**
     * The controller must be a ShowController, or this cast throws ClassCastException while the
     * banner is being constructed.
     */
    init {
        (controller as ShowController).auctionListener.set(BannerAuctionListener(this))
    }

    override fun destroy() {
        coroutineScope.destroy()
    }

    fun runAuction(context: Activity) {
        // The floor is fixed at 0.0 for both the log and the request. deviceWidth is the
        // container's current pixel width, which Android reports as 0 before layout.
        logger.d { auctionStartMessage(0.0) }
        (controller as ShowController).startAuction(
            request = AuctionRequest.Banner(
                activity = context,
                priceFloor = 0.0,
                placementId = placementId,
                adSize = adSize,
                deviceWidth = container.width
            )
        )
    }

    fun loadBanner(context: Activity) {
        logger.d { loadStartMessage(this) }
        coroutineScope.scope.launch {
            LoadCoroutine(this@BannerAdController, context).run()
        }
    }

    fun show() {
        logger.d { showStartMessage() }
        coroutineScope.scope.launch {
            ShowCoroutine(this@BannerAdController).run()
        }
    }

    override fun notifyLoss(winnerEcpm: Double, winnerNetworkName: String?) {
        logger.d { lossMessage(winnerEcpm, winnerNetworkName) }
        // With no winner network name the loss is only logged, and no loss coroutine runs.
        val networkName = winnerNetworkName ?: return
        scope.launch {
            LossCoroutine(this@BannerAdController, winnerEcpm, networkName).run()
        }
    }

    override fun notifyWin() {
        logger.d { winMessage() }
        // Without a fill result nothing is sent and the flag stays clear, so a later call made
        // after the fill still notifies.
        val notifier = fillResult?.ad ?: return
        if (!winNotified.getAndSet(true)) {
            notifier.notifyWin()
        }
    }

    fun destroyAd() {
        logger.d { destroyMessage() }
        // getAndSet(null) finishes the current ad synchronously before the coroutine starts, and a
        // repeated call finds null and skips finish.
        currentAd.getAndSet(null)?.finish()
        coroutineScope.scope.launch {
            DestroyCoroutine(this@BannerAdController).run()
        }
    }

    internal fun showBanner(ad: AdapterAdObject.Banner) {
        val view = ad.view
        // A banner without a view fails to show: the state becomes DisplayingFailed and the loader
        // gets onShowFailed, being created here if it was not built yet.
        if (view == null) {
            logger.d { showFailedMessage(ad) }
            state.value = BannerState.DisplayingFailed
            lazyLoader.value.onShowFailed(IllegalStateException("Ad is not ready"))
            return
        }
        logger.d { viewAddedMessage(this@BannerAdController, view) }
        // removeAllViews first, so only this ad stays in the container. For example, a 320 by 50
        // dp size at system density 2.0 becomes 640 by 100 px, toInt drops any fraction, and the
        // view is centered.
        container.apply {
            removeAllViews()
            // The container's ad size is given in dp and converted to pixels here
            addView(view, FrameLayout.LayoutParams(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    container.adSize.width.toFloat(),
                    Resources.getSystem().displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    container.adSize.height.toFloat(),
                    Resources.getSystem().displayMetrics
                ).toInt(),
                Gravity.CENTER
            ))
            visibility = View.VISIBLE
        }
        view.visibility = View.VISIBLE
        // Displayed state and the onShown callbacks wait for the tracker to confirm visibility.
        container.visibilityTracker.startTracking(
            view = view,
            onVisible = {
                state.value = BannerState.Displayed
                currentAd.get()?.onShown()
                fillResult?.filledAd?.let { filledAd ->
                    lazyLoader.value.onAdShown(filledAd)
                }
            }
        )
    }

    internal companion object {

        fun createLoader(loaderProvider: () -> AdCallback?): AdCallback =
            DelegatingAdListener(wrapped = loaderProvider)

        fun destroyMessage(): String = "destroy: event=started"

        fun showFailedMessage(ad: AdapterAdObject.Banner): String =
            "show: event=failed reason=no_ad_view ad=" + ad

        /**
         * Plain string concatenation, so a missing fill result or network name prints as null.
         */
        fun viewAddedMessage(controller: BannerAdController, view: View): String =
            "view: event=added networkName=" + controller.fillResult?.filledAd?.networkName + " view=" + view + " widthDp=" + controller.adSize.width + " heightDp=" + controller.adSize.height

        fun auctionStartMessage(priceFloor: Double): String =
            "load: event=auction_started pricefloor=" + priceFloor

        fun lossMessage(winnerEcpm: Double, networkName: String?): String =
            "loss: event=notified winnerEcpm=" + winnerEcpm + " networkName=" + networkName

        fun winMessage(): String = "win: event=notified"

        fun showStartMessage(): String = "show: event=started thread=" + Thread.currentThread()

        fun loadStartMessage(controller: BannerAdController): String =
            "load: event=started banner=" + controller + " thread=" + Thread.currentThread()
    }

}
