/*
 * Manages one banner ad by combining injected parts: the listener, extras and loading calls are
 * passed straight to their collaborators, while display and teardown are handled here. Two flows
 * are collected in the controller's scope. Each attachment of the container view triggers
 * `show()`, and each `Idle` or `Destroyed` state clears the container. `show()` takes the next
 * mediated ad, records it as pending, marks the state `Showing` and displays its view in a
 * launched job. `notifyWin`/`notifyLoss` report to that pending ad, or else to the cached one, and
 * a loss also resets loading and state.
 */
package io.bidmachine.plus.internal.mediation

import android.app.Activity
import android.view.View
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdListener
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.BannerAdObject
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.AdMediator
import io.bidmachine.plus.mediation.BannerContainerView
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

internal class BannerAdController(
    private val scope: CoroutineScoped,
    private val logger: TagLogger,
    private val mediationHost: AdMediator,
    private val integrationExtras: DefaultIntegrationAdExtras,
    private val listenerSource: AdListenable,
    private val stateController: StateControllerImpl,
    private val lifecycleDispatcher: LifecycleEventDispatcher,
    private val adLoader: BannerAdLoader,
    internal val bannerView: BannerContainerView,
) : BannerAdObject,
    AdListenable by listenerSource,
    AdExtras by integrationExtras,
    AdLoader by adLoader {

    /**
     * Set by `show()`. `notifyLoss` takes and clears it in one atomic step, so only one call can
     * report a loss for a given ad. `destroy` also clears it.
     */
    private val pendingAdObject = AtomicReference<AdapterAdObject?>(null)
    /**
     * Compared by identity, so a repeated `notifyWin` for the same ad object returns without
     * notifying it again.
     */
    private var winNotifiedAdObject: AdapterAdObject? = null
    private var showJob: Job? = null

    init {
        // Attaching the view before the intent is `Loaded` does nothing, because `show()` returns
        // early in that case.
        bannerView.attachments
            .onEach { show() }
            .launchIn(scope.scope)

        stateController.state
            .onEach { state ->
                if (state is AdState.Idle || state is AdState.Destroyed) {
                    bannerView.removeAllViews()
                }
            }
            .launchIn(scope.scope)
    }

    override val size: BannerAdSize
        get() = bannerView.size

    override val stateFlow: StateFlow<AdState>
        get() = stateController.state

    override val view: View
        get() = bannerView

    private suspend fun show() {
        // Checks the requested intent, not the observed state.
        if (stateController.intent.value != AdState.Loaded) return
        // A cached ad without a view cannot be shown, so it is released
        mediationHost.peekCache()
            ?.takeIf { (it.adObject as? AdapterAdObject.Banner)?.view == null }
            ?.let { mediationHost.release(it) }
        val next = mediationHost.nextAd()
        val ad = next?.adObject
        val view = (ad as? AdapterAdObject.Banner)?.view
        if (ad == null || view == null) {
            logger.d { "show: event=failed reason=not_ready" }
            val event = LifecycleEvent.ShowFailed(null, BidMachineError(104))
            // The state takes the failure event before listeners are dispatched to.
            stateController.set(event)
            lifecycleDispatcher.dispatch(event)
            return
        }
        // Stored before the state changes to `Showing`, so win or loss calls during display report
        // to this ad rather than the cache.
        pendingAdObject.set(ad)
        stateController.set(AdState.Showing)
        // Kept so `notifyLoss` and `destroy` can cancel a display that is still running.
        showJob = scope.scope.launch {
            bannerView.show(view)
        }
    }

    override fun notifyWin() {
        // When `show()` has not yet picked an ad, the cached ad is used instead.
        val adObject = pendingAdObject.get() ?: mediationHost.peekCache()?.adObject
        if (adObject == null || winNotifiedAdObject === adObject) return
        winNotifiedAdObject = adObject
        adObject.notifyWin()
    }

    override fun notifyLoss(lossPrice: Double, reason: String) {
        // With neither a pending nor a cached ad, this returns early and leaves the loader,
        // mediator and state untouched.
        val adObject = pendingAdObject.getAndSet(null)
            ?: mediationHost.peekCache()?.adObject
            ?: return
        adObject.notifyLoss(lossPrice, reason)
        adLoader.destroy()
        mediationHost.reset()
        // Never moves a `Destroyed` intent back to `Idle`.
        if (stateController.intent.value != AdState.Destroyed) {
            stateController.set(AdState.Idle)
        }
        showJob?.cancel()
        bannerView.removeAllViews()
    }

    override fun destroy() {
        logger.d { "destroy: event=started" }
        // Set first, so the state collector also clears the view, and later calls find the
        // controller destroyed.
        stateController.set(AdState.Destroyed)
        lifecycleDispatcher.close()
        adLoader.destroy()
        pendingAdObject.set(null)
        mediationHost.destroy()
        showJob?.cancel()
        bannerView.removeAllViews()
    }

    override fun load(activity: Activity, placementId: String) {
        adLoader.load(activity, placementId)
    }

    override fun setListener(listener: AdListener?) {
        // Requires a `BannerListener` or null. Any other listener type makes the cast throw.
        listenerSource.setListener(listener as BannerListener?)
    }
}
