/*
 * Represents a mediated banner ad. It hands listener handling, extras and loading to injected
 * objects, and it keeps its state in a BannerStateController. From construction on, it collects
 * two flows in the SDK scope: container attachments trigger showBanner, and moves to Loaded are
 * logged. showBanner takes the next ad from the auction store, records it, sets Showing and adds
 * the adapter's view to the container; when no usable ad exists, it reports a ShowFailed.
 * notifyLoss and destroy both release the loader, clear the recorded ad, cancel a pending view add
 * and empty the container, but only destroy closes the lifecycle dispatcher and the auction store.
 */
package io.bidmachine.plus.internal.mediation

import android.view.View
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.BannerAdObject
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent.ShowFailed
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.AdStateStore
import io.bidmachine.plus.mediation.BannerContainer
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterBanner
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class MediationBannerAd(
    scope: CoroutineScoped,
    logger: TagLogger,
    auction: AdStateStore,
    extras: DefaultIntegrationAdExtras,
    listenable: AdListenable<BannerListener>,
    stateController: BannerStateController,
    lifecycleDispatcher: LifecycleEventDispatcher,
    bannerLoader: BannerAdController,
    bannerContainer: BannerContainer,
) : BannerAdObject,
    AdListenable<BannerListener> by listenable,
    AdExtras by extras,
    AdLoader by bannerLoader {

    private val scope = scope
    private val logger = logger
    private val auction = auction
    private val stateController = stateController
    private val lifecycleDispatcher = lifecycleDispatcher
    val bannerLoader = bannerLoader
    val bannerContainer = bannerContainer
    /**
     * This holds the adapter ad chosen by showBanner, and notifyLoss and destroy set it back to
     * null.
     */
    private val adapterAdObject = AtomicReference<AdapterAdObject?>(null)
    var showJob: Job? = null

    override val stateFlow: StateFlow<AdState>
        get() = stateController.state

    override val view: View =
        bannerContainer

    /**
     * Size comes from the ad already shown, or else from the auction's current ad. It is null once
     * the intent is Consumed, when no ad exists, or when the ad is not an AdapterBanner.
     */
    override val size: BannerAdSize?
        get() {
            if (stateController.intent.value == AdState.Consumed) {
                return null
            }
            val adObject = adapterAdObject.get()
                ?: auction.currentAd()?.adapterAd
                ?: return null
            return (adObject as? AdapterBanner)
                ?.size
        }

    /**
     * These collectors run until scope.scope ends, because destroy does not cancel them.
     * showBanner returns early unless the intent is Loaded, so an attachment after the banner is
     * shown changes nothing.
     */
    init {
        bannerContainer.attachments
            .onEach { showBanner() }
            .launchIn(scope.scope)
        stateController.state
            .filter { it == AdState.Loaded }
            .onEach { logger.d { "load: event=loaded" } }
            .launchIn(scope.scope)
    }

    override fun notifyWin() {
        auction.win()
    }

    /**
     * When auction.loss returns false, nothing is torn down. Otherwise the state returns to Idle,
     * unless the ad is already Destroyed, so a destroyed ad is not brought back.
     */
    override fun notifyLoss(price: Double, reason: String) {
        if (!auction.loss(price, reason)) {
            return
        }
        adapterAdObject.set(null)
        bannerLoader.destroy()
        if (stateController.intent.value != AdState.Destroyed) {
            stateController.set(AdState.Idle)
        }
        showJob?.cancel()
        bannerContainer.removeAllViews()
    }

    override fun destroy() {
        logger.d { "destroy: event=started" }
        // Destroyed is set first, so a later notifyLoss keeps the state at Destroyed.
        stateController.set(AdState.Destroyed)
        lifecycleDispatcher.close()
        bannerLoader.destroy()
        adapterAdObject.set(null)
        auction.destroy()
        showJob?.cancel()
        bannerContainer.removeAllViews()
    }

    suspend fun showBanner() {
        if (stateController.intent.value != AdState.Loaded) {
            return
        }
        // Drop the current ad when its adapter has no banner view to show
        auction.currentAd()
            ?.takeIf { (it.adapterAd as? AdapterBanner)?.view == null }
            ?.let { auction.remove(it) }
        // nextAd is read after the drop above, so an ad without a view is not picked again.
        val adObject = auction.nextAd()?.adapterAd
        val bannerView = (adObject as? AdapterBanner)?.view
        if (adObject != null && bannerView != null) {
            adapterAdObject.set(adObject)
            stateController.set(AdState.Showing)
            // The job is kept so that notifyLoss or destroy can cancel an add that has not run
            // yet.
            showJob = scope.scope.launch {
                bannerContainer.addView(bannerView)
            }
            return
        }
        logger.d { "show: event=failed reason=not_ready" }
        // The failure is written to the state controller and also sent through the lifecycle
        // dispatcher.
        val showFailed = ShowFailed(null, BidMachineError(104))
        stateController.set(showFailed)
        lifecycleDispatcher.dispatch(showFailed)
    }
}
