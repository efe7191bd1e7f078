/*
 * Wraps a mediated fullscreen ad. Loading goes to the delegated loader. Showing, win/loss
 * reporting and teardown run as coroutines in the shared scope, acting on the ad picked from the
 * auction controller. Show maps the showable result through the selector to an adapter object,
 * sets Showing and presents it on the given dispatcher, or records and dispatches a ShowFailed
 * event. A win that arrives before a loaded ad can be resolved is parked in winPending and sent
 * when show finds an ad, and a later loss goes to the same object that got the win.
 */
package io.bidmachine.plus.internal.mediation

import android.app.Activity
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdListener
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.AdStateful
import io.bidmachine.plus.internal.ads.StateController
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.AuctionController
import io.bidmachine.plus.mediation.FillResult
import io.bidmachine.plus.mediation.MediationDestroyable
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

internal abstract class AbstractFullscreenAd(
        private val scoped: CoroutineScoped,
        private val logger: Logger,
        private val mediator: MediationDestroyable,
        extras: AdExtras,
        private val listenable: AdListenable<AdListener>,
        private val stateController: StateController,
        private val lifecycleDispatcher: LifecycleEventDispatcher<*>,
        private val loader: AdLoader,
        private val dispatcher: CoroutineDispatcher,
        private val selector: (AdapterAdObject) -> Any?
) : AdStateful,
    AdWinLossNotifier,
    FullscreenAdPresenter,
    AdListenable<AdListener> by listenable,
    AdExtras by extras,
    AdLoader by loader,
    CoroutineScoped by scoped {

    /**
     * Set by notifyWin when the state is Loaded but the best slot yields no ad; the next show that
     * finds an ad clears it and sends the deferred win.
     */
    internal var winPending = false
    /**
     * The adapter object that last got a win, compared by identity so a repeat win for the same
     * object is not sent twice; notifyLoss clears it, so each loss is reported once.
     */
    private var lastWinAd: AdapterAdObject? = null
    private fun showWithAuction(activity: Activity) {
        // After destroy, nothing is taken from the auction and no failure event is dispatched.
        if (stateController.current == AdState.Destroyed) {
            return
        }
        val showable = (mediator as AuctionController).takeShowable()
        val ad = showable?.ad?.let { selector(it) as AdapterAdObject? }
        if (ad != null) {
            currentAd = ad
            if (winPending) {
                winPending = false
                if (lastWinAd !== ad) {
                    lastWinAd = ad
                    val winNotifier = ad as AdWinLossNotifier
                    winNotifier.notifyWin()
                }
            }
            // The state turns to Showing before the presenter runs, since the show itself is
            // launched separately on the given dispatcher.
            stateController.set(AdState.Showing)
            scope.launch(dispatcher) {
                val presenter = ad as FullscreenAdPresenter
                presenter.show(activity)
            }
        } else {
            logger.d {
                "Show failed. No auction results."
            }
            // With no showable result, the failure is stored as the state and also sent to
            // lifecycle listeners, with error code 104.
            val event = LifecycleEvent.ShowFailed(null, BidMachineError(104))
            stateController.set(event)
            scope.launch {
                lifecycleDispatcher.dispatch(event)
            }
        }
    }

    override val stateFlow get() = stateController.state

    /**
     * True only in the Loaded state when the best slot holds a FillResult whose ad reports it can
     * show; an empty slot or any other state gives false.
     */
    override val canShow: Boolean
        get() {
            return if (stateController.current == AdState.Loaded) {
                val fillResult = (mediator as AuctionController).slots.bestSlot.get() as FillResult?
                fillResult?.ad?.canShow ?: false
            } else {
                false
            }
        }

    override fun load(activity: Activity, placement: String?) {
        scope.launch {
            stateController.set(AdState.Idle)
        }
        loader.load(activity, placement)
    }

    override fun show(activity: Activity) {
        logger.d {
            "Show"
        }
        scope.launch {
            showWithAuction(activity)
        }
    }

    override fun notifyWin() {
        scope.launch {
            // A win outside the Loaded state is ignored and is not parked in winPending.
            if (stateController.current == AdState.Loaded) {
                val fillResult = (mediator as AuctionController).slots.bestSlot.get() as FillResult?
                val ad = fillResult?.ad?.let {
                    selector(it) as AdapterAdObject?
                }
                if (ad != null) {
                    if (lastWinAd !== ad) {
                        lastWinAd = ad
                        val winNotifier = ad as AdWinLossNotifier
                        winNotifier.notifyWin()
                    }
                } else {
                    winPending = true
                }
            }
        }
    }

    override fun notifyLoss(
        lossPrice: Double,
        winnerNetwork: String?,
    ) {
        scope.launch {
            // Without a prior win there is nothing to report, so the loss is dropped.
            val ad = lastWinAd ?: return@launch
            lastWinAd = null
            val lossNotifier = ad as AdWinLossNotifier
            lossNotifier.notifyLoss(
                lossPrice,
                winnerNetwork
            )
        }
    }

    override fun destroy() {
        logger.d {
            "Destroy"
        }
        // Destroyed is set at once, before the launched cleanup, so a show already queued in the
        // scope returns early.
        stateController.set(AdState.Destroyed)
        scope.launch {
            mediator.destroy()
            // currentAd is only set by a show that found an ad, so if the ad was only loaded, just
            // the mediator is destroyed.
            currentAd?.destroy()
            currentAd = null
        }
    }

    private var currentAd: AdapterAdObject? = null
}
