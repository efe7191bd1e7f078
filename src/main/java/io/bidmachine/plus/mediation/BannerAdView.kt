/*
 * Banner view that runs a mediation auction and shows the winning fill inside itself. load starts
 * AuctionStarter on the view's scope. AuctionStarter asks the auction controller for a banner only
 * while the state is Created, and in every other state it answers the listener from the current
 * AuctionState. show takes the winner from the controller and adds the winner's view, sized from
 * bannerSize. It reports the ad as shown only once the visibility tracker calls back. The state,
 * the winner and its consumed flag are shared by these coroutines and the win/loss callbacks.
 * destroyAd clears the winner, moves to Destroyed and destroys the controller.
 */
package io.bidmachine.plus.mediation

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.extras.DefaultAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.auction.AuctionRequest
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * auctionController must really be an AuctionController, because init, show and requestAuction
 * cast it; any other MediationDestroyable throws ClassCastException.
 */
internal class BannerAdView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    coroutineContext: CoroutineContext,
    internal val logger: TagLogger,
    internal val auctionController: MediationDestroyable,
    private val visibilityTracker: VisibilityTracker,
    internal val adapterConfig: MediationDependencies,
    val placementId: String,
) : FrameLayout(context, attrs, defStyleAttr), AdWinLossNotifier, CoroutineScoped by DefaultCoroutineScoped(coroutineContext), AdExtras by DefaultAdExtras() {

    /** Current banner size (defaults to [BannerAdSize.Banner]). */
    var bannerSize: BannerAdSize = BannerAdSize.Banner

    /**
     * listener is built with a lambda that reads this property, not with its value at that moment.
     */
    var bannerListener: FilledAdListener? = null

    internal val listener by lazy { DelegatingAdListener { bannerListener } }

    /**
     * Error that load reports when the state is FillFailed; if it is null, a generic "Incorrect ad
     * state" error is sent instead.
     */
    internal var adapterState: MediationException? = null

    internal val state: MutableStateFlow<AuctionState> = MutableStateFlow(AuctionState.Created)

    var winner: FillResult? = null
        /**
         * Each new winner, null included, clears winnerConsumed before it is stored, so a fresh
         * fill can take one notifyWin call.
         */
        private set(value) {
            winnerConsumed.set(false)
            field = value
        }
    /**
     * getAndSet in notifyWin lets only the first of any number of calls, even concurrent ones,
     * reach the current fill.
     */
    internal val winnerConsumed = AtomicBoolean(false)

    internal var job: Job? = null

    /**
     * Internal way to set the winner from outside, since the setter is private; it goes through
     * the same reset of winnerConsumed.
     */
    internal fun applyWinner(fill: FillResult?) {
        winner = fill
    }

    /**
     * Routes the controller's callbacks back to this view through a CoroutineActionDispatcher.
     */
    init {
        (auctionController as AuctionController).listener.set(CoroutineActionDispatcher(this))
    }

    /**
     * Width and height in dp; addBannerView turns them into pixels.
     */
    val adSize: Size
        get() = Size(bannerSize.width, bannerSize.height)

    fun show() {
        logger.d { "ShowAd invoked. " + Thread.currentThread().toString() }
        scope.launch { ShowAdCoroutine() }
    }

    override fun notifyLoss(price: Double, lossReason: String?) {
        logger.d { "Notify Loss invoked with Winner($lossReason, $price)" }
        // A loss with a null reason is ignored; otherwise the loss is reported on the scope.
        lossReason?.let { scope.launch { AuctionLossNotifier(price, it) } }
    }

    override fun notifyWin() {
        logger.d { "Notify Win was invoked" }
        winner?.ad?.let {
            if (!winnerConsumed.getAndSet(true)) {
                it.notifyWin()
            }
        }
    }

    fun destroyAd() {
        logger.d { "Destroy ad" }
        scope.launch { DestroyCoroutine() }
    }

    /**
     * Clears old children first so at most one banner is in the layout; if the fill has no view,
     * the show fails with DisplayingFailed.
     */
    private fun addBannerView(layout: FrameLayout, bannerAd: AdapterAdObject.Banner) {
        layout.removeAllViews()
        val nativeAd: View? = bannerAd.view
        if (nativeAd == null) {
            logger.e(throwable = NullPointerException())
            state.value = AuctionState.DisplayingFailed
            listener.onShowFailed(IllegalStateException("Ad is not ready"))
            return
        }
        // Converts dp to px with the system display metrics: a 320x50 size at density 2.0 gives
        // 640x100 px, centred in the frame.
        val layoutParams =
            LayoutParams(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adSize.width.toFloat(),
                    Resources.getSystem().displayMetrics
                ).toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    adSize.height.toFloat(),
                    Resources.getSystem().displayMetrics
                ).toInt(),
                Gravity.CENTER
            )
        layout.addView(nativeAd, layoutParams)
        layout.visibility = VISIBLE
        nativeAd.visibility = VISIBLE
        logger.d {
            "View added(" +
                    winner?.filledAd?.networkName +
                    "): " +
                    nativeAd.toString() +
                    ". Size(" +
                    adSize.width +
                    ", " +
                    adSize.height +
                    ")"
        }
        // Reports the banner as displayed once the tracker sees it.
        val onDisplayed = {
            state.value = AuctionState.Displayed
            winner?.filledAd?.let { listener.onAdShown(it) }
        }
        // Displayed and onAdShown wait for the tracker, not for addView, so a banner that is never
        // seen is never reported as shown.
        visibilityTracker.startTracking(nativeAd) {
            onDisplayed()
        }
    }

    fun load(activity: Activity) {
        logger.d { "LoadAd. $this. " + Thread.currentThread().toString() }
        scope.launch {
            AuctionStarter(activity)
        }
    }

    private suspend fun ShowAdCoroutine() {
        // With no winner, the show fails at once with DisplayingFailed and "Ad is not loaded".
        winner?.let { fillResult ->
            state.value = AuctionState.Displaying
            // The shown fill leaves the slot and the cache, as a fullscreen show takes it, so a later
            // fill is loaded and shown in its place and destroy removes it instead of caching it.
            (auctionController as AuctionController).takeShowable()
            when (val ad = fillResult.ad) {
                is AdapterAdObject.Banner -> {
                    addBannerView(this, ad)
                }

                else -> {}
            }
        }
            ?: run {
                state.value = AuctionState.DisplayingFailed
                listener.onShowFailed(IllegalStateException("Ad is not loaded"))
            }
    }

    private suspend fun DestroyCoroutine() {
        // The winner is cleared and the state set to Destroyed before the controller goes, so a
        // later load reports "Ad already destroyed".
        winner = null
        state.value = AuctionState.Destroyed
        removeAllViews()
        // The auction goes with the view: it drops the shown fill and stops taking cached ones.
        auctionController.destroy()
    }

    /**
     * The pricefloor is always 0.0 here, both in the log and in the request.
     */
    fun requestAuction(activity: Activity) {
        logger.d { "Load (pricefloor=" + 0.0 + ")" }
        (auctionController as AuctionController).load(
            AuctionRequest.Banner(
                activity,
                0.0,
                placementId,
                bannerSize
            )
        )
    }

    /**
     * In Filled, Displaying or Displayed, a repeated load reports the existing fill again instead
     * of starting a new auction. InFillProgress and DisplayingFailed are refused.
     */
    internal suspend fun AuctionStarter(activity: Activity) {
        val state = state.value
        when (state) {
            AuctionState.Created -> {
                requestAuction(activity)
            }

            AuctionState.Filled, AuctionState.Displaying, AuctionState.Displayed -> {
                winner?.filledAd?.let { listener.onAdLoaded(it) }
            }

            AuctionState.FillFailed -> {
                listener.onLoadFailed(adapterState ?: IllegalStateException("Incorrect ad state"))
            }

            AuctionState.Destroyed -> {
                listener.onLoadFailed(IllegalStateException("Ad already destroyed"))
            }

            AuctionState.DisplayingFailed,
            AuctionState.InFillProgress -> {
                listener.onLoadFailed(IllegalStateException("Incorrect ad state: $state"))
            }
        }
    }

    private suspend fun AuctionLossNotifier(winnerPrice: Double, lossReason: String) {
        // The three-argument call resolves to the AuctionLossNotifier class constructor, not to
        // this two-argument function, so it does not recurse.
        AuctionLossNotifier(this, winnerPrice, lossReason).run()
    }
}
