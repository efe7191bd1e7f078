/*
 * A fullscreen mediated ad that gives callers its state, win/loss notification, loading and
 * showing, while collaborators do the actual work. Listener and extras calls are forwarded by
 * Kotlin delegation, and loading goes to the MediationAdController. State lives in the
 * StateSource, whose intent value gates showing, loss handling and canShow. Showing runs in a
 * launched coroutine and calls show on the store's showing ad object only if it is a
 * FullscreenAdPresenter; otherwise a ShowFailed event is both stored as state and dispatched to
 * lifecycle listeners.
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
import io.bidmachine.plus.mediation.AdStateStore
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal abstract class AbstractMediationAd(
    private val coroutineScope: CoroutineScoped,
    private val logger: TagLogger,
    private val adapter: AdStateStore,
    private val extras: DefaultAdExtras,
    private val listenable: AdListenable,
    private val stateController: StateSource,
    private val lifecycleDispatcher: LifecycleEventDispatcher,
    private val loader: MediationAdController,
) : AdStateful,
    AdWinLossNotifier,
    FullscreenAdPresenter,
    AdListenable by listenable,
    AdExtras by extras,
    AdLoader {

    final override val stateFlow: StateFlow<*> get() = stateController.state

    /**
     * True only when the intended state is Loaded and the store's loaded ad object reports
     * canShow; a null loaded ad gives false through the == true check.
     */
    final override val canShow: Boolean
        get() = stateController.intent.value == AdState.Loaded && adapter.loadedAd()?.adObject?.canShow == true

    /**
     * Returns right after logging; the show happens later in the coroutine scope, so its outcome
     * reaches callers through state and lifecycle events, not a return value.
     */
    final override fun show(activity: Activity) {
        logger.d { showStartedLog() }
        coroutineScope.scope.launch {
            showSuspend(activity)
        }
    }

    final override fun notifyWin() {
        adapter.markWon()
    }

    /**
     * The loader is destroyed only when markLost returns true; a Loaded intent then falls back to
     * Idle so canShow turns false, while other states such as Showing stay as they are.
     */
    final override fun notifyLoss(price: Double, reason: String) {
        if (adapter.markLost(price, reason)) {
            loader.destroy()
            if (stateController.intent.value == AdState.Loaded) {
                stateController.set(AdState.Idle)
            }
        }
    }

    /**
     * Destroyed is set first so a show coroutine that has not yet run sees it and returns; the
     * dispatcher is closed before the loader and store are released.
     */
    fun destroy() {
        logger.d { destroyStartedLog() }
        stateController.set(AdState.Destroyed)
        lifecycleDispatcher.close()
        loader.destroy()
        adapter.destroy()
    }

    fun load(
        activity: Activity,
        adId: String,
    ) = loader.load(activity, adId)

    final override fun load(activity: Activity) {
        loader.load(activity)
    }

    private suspend fun showSuspend(activity: Activity) {
        // Checked inside the coroutine because destroy may run between the show call and this
        // coroutine starting.
        if (stateController.intent.value == AdState.Destroyed) {
            return
        }

        // A null showing ad and an object that is not a FullscreenAdPresenter both fail the check
        // below.
        val adObject = adapter.showingAd()?.adObject
        if (adObject !is FullscreenAdPresenter) {
            logger.d { showFailedLog() }
            // 104: no auction result available to show
            LifecycleEvent.ShowFailed(
                null,
                BidMachineError(104)
            ).also {
                stateController.set(it)
                lifecycleDispatcher.dispatch(it)
            }
            return
        }

        // State becomes Showing before the object's show call, so observers see Showing before
        // anything that call triggers.
        stateController.set(AdState.Showing)
        adObject.show(activity)
    }

    private inline fun showStartedLog() = "show: event=started"

    private inline fun showFailedLog() = "show: event=failed reason=no_auction_results"

    private inline fun destroyStartedLog() = "destroy: event=started"
}
