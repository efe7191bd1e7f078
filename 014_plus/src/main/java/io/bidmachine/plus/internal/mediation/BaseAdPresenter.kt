/*
 * Drives a fullscreen ad through load, win/loss notification, show and destroy, on top of an
 * AdMediator that holds the winning slot entry. Loading, listeners and extras are delegated to the
 * injected helpers. State changes go through stateController, whose intent value gates the public
 * actions. A win reported before showing is remembered in winNotified and forwarded to the ad
 * object at show time, while winAdObject keeps the same ad object from being told twice in a row.
 */
package io.bidmachine.plus.internal.mediation

import android.app.Activity
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.AdStateful
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.DefaultAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.AdMediator
import io.bidmachine.plus.mediation.AdMediatorImpl
import io.bidmachine.plus.mediation.AdSlotReleaser
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import kotlinx.coroutines.launch

internal abstract class BaseAdPresenter(
    protected val scope: CoroutineScoped,
    protected val logger: TagLogger,
    protected val mediation: AdMediator,
    protected val adExtras: DefaultAdExtras,
    protected val adListenable: AdListenable,
    protected val stateController: MediationStateController,
    protected val lifecycleDispatcher: LifecycleEventDispatcher,
    protected val adLoader: MediationAdLoader,
) : AdStateful,
    AdWinLossNotifier,
    FullscreenAdPresenter,
    AdListenable by adListenable,
    AdExtras by adExtras,
    AdLoader by adLoader {

    /**
     * Exposes the controller's state directly, so observers see the states set by show, notifyLoss
     * and destroy.
     */
    override val stateFlow get() = stateController.state

    /**
     * The ad object handed to show. notifyWin and notifyLoss prefer it over the slot entry, and it
     * is cleared on loss and destroy.
     */
    protected var currentAdObject: AdapterAdObject? = null

    override val canShow: Boolean
        get() {
            // Only the Loaded intent can report true. An empty slot or a missing ad object gives
            // false.
            if (stateController.intent.value != AdState.Loaded) return false
            return (mediation as AdMediatorImpl).slotHolder.entry.get()?.adObject?.canShow ?: false
        }

    override fun load(activity: Activity, placementId: String) {
        // A win recorded for a previous load must not carry over to the new one.
        winNotified = false
        adLoader.load(activity, placementId)
    }

    override fun show(activity: Activity) {
        logger.d(message = { "show: event=started" })
        // Showing runs asynchronously in the SDK scope, so destroy may happen first. performShow
        // checks for Destroyed to cover that case.
        scope.scope.launch { performShow(activity) }
    }

    override fun notifyWin() {
        when (stateController.intent.value) {
            // Before the ad is shown there is no object to notify yet, so the win is only recorded
            // and later applied by performShow.
            AdState.Loading, AdState.Loaded -> winNotified = true
            AdState.Showing -> {
                val current = currentAdObject ?: return
                // Identity check: a repeated win for the same shown object is dropped.
                if (winAdObject === current) return
                winAdObject = current
                current.notifyWin()
            }
            AdState.Idle, AdState.Consumed, AdState.Expired,
            AdState.Destroyed -> {
            }
        }
    }

    private var winNotified = false

    override fun notifyLoss(price: Double, reason: String) {
        // Falls back to the loaded slot entry when nothing has been shown. With neither available,
        // the loss is ignored and nothing is torn down.
        val lossNotifier = currentAdObject
            ?: (mediation as AdMediatorImpl).slotHolder.entry.get()?.adObject
            ?: return
        lossNotifier.notifyLoss(price, reason)
        // After the loss is reported, the loader, the pending win and any in-flight load are
        // dropped.
        adLoader.destroy()
        currentAdObject = null
        winNotified = false
        val mediator = mediation as AdMediatorImpl
        mediator.cancelLoad()
        // Take the current slot entry out of the holder and release it
        val slotHolder = mediator.slotHolder
        val entry = slotHolder.entry.get()
        if (entry != null && slotHolder.entry.get() == entry) {
            slotHolder.entry.set(null)
            slotHolder.active = false
        }
        if (entry != null) {
            (mediator.releaser as AdSlotReleaser).release(entry)
        }
        if (mediator.slotHolder.active && mediator.slotHolder.entry.get() == null) {
            mediator.slotHolder.active = false
        }
        mediator.expirationHandler.cancel()
        // Only a Loaded ad falls back to Idle; a Showing ad keeps its state.
        if (stateController.intent.value == AdState.Loaded) {
            stateController.set(AdState.Idle)
        }
    }

    override fun destroy() {
        logger.d(message = { "destroy: event=started" })
        // Destroyed is set first so that a pending performShow exits at its first check.
        stateController.set(AdState.Destroyed)
        lifecycleDispatcher.close()
        adLoader.destroy()
        currentAdObject = null
        (mediation as AdMediatorImpl).destroy()
    }

    private suspend fun performShow(activity: Activity) {
        if (stateController.intent.value == AdState.Destroyed) return
        val adObject = (mediation as AdMediatorImpl).readyEntry()?.adObject
        // A missing entry, or an ad object that cannot present fullscreen, fails the show with
        // error 104. The failure is recorded in state and dispatched to listeners.
        if (adObject !is FullscreenAdPresenter) {
            logger.d(message = { "show: event=failed reason=no_auction_results" })
            val event = LifecycleEvent.ShowFailed(null, BidMachineError(104))
            stateController.set(event)
            lifecycleDispatcher.dispatch(event)
            return
        }
        currentAdObject = adObject
        // A win noted during Loading or Loaded is applied now, before Showing, unless this object
        // was already the last one notified.
        if (winNotified) {
            winNotified = false
            if (winAdObject !== adObject) {
                winAdObject = adObject
                adObject.notifyWin()
            }
        }
        // State becomes Showing before the ad's own show call, so later notifyWin calls reach this
        // object directly.
        stateController.set(AdState.Showing)
        adObject.show(activity)
    }

    /**
     * Last ad object told of a win, compared by identity to suppress repeats.
     */
    private var winAdObject: AdapterAdObject? = null
}
