package io.bidmachine.plus.internal.mediation

import android.app.Activity
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.internal.ads.AdListenable
import io.bidmachine.plus.internal.ads.BannerAdObject
import io.bidmachine.plus.internal.ads.StateController
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEventDispatcher
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras
import io.bidmachine.plus.mediation.BannerAdView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Mediated banner ad.
 *
 * Listener registry, coroutine scope and extras are delegated to
 * [listenable], [scoped] and [extras]; the state flow is taken from the
 * [StateController].
 *
 *   - [load] creates a fresh [BannerAdView] (via [adFactory]) for the
 *     supplied activity, sets the banner size, attaches [eventForwarder]
 *     and loads it.
 *   - On Loaded, [eventForwarder] calls `bannerAd.show()`.
 *   - [destroy] cancels the load job, releases the inner ad and destroys
 *     the scope.
 *   - [bannerAd] is the currently-attached ad; replaced on each load.
 */
internal class MediationBannerAd(
    val scoped: DefaultCoroutineScoped,
    val adUnitId: String,
    override val size: BannerAdSize,
    extras: DefaultIntegrationAdExtras,
    val listenable: AdListenable<BannerListener>,
    val stateController: AdStateController,
    val dispatcher: LifecycleEventDispatcher<*>,
    val ioDispatcher: kotlinx.coroutines.CoroutineDispatcher,
    val adFactory: (Activity) -> BannerAdView,
) : BannerAdObject,
    AdListenable<BannerListener> by listenable,
    CoroutineScoped by scoped,
    AdExtras by extras {

    /**
     * Only load and destroy replace this; the view getter returns it, so the view is null until
     * the launched load coroutine has created the ad.
     */
    var bannerAd: BannerAdView? = null
    private var loadJob: Job? = null

    internal val eventForwarder: BannerAdEventForwarder = BannerAdEventForwarder(this)

    override val stateFlow: kotlinx.coroutines.flow.StateFlow<AdState> get() =
        (stateController as io.bidmachine.plus.internal.ads.StateController).state

    override val view: android.view.View? get() = bannerAd

    /**
     * Every call drops the previous inner ad before creating a new one, so repeated loads never
     * keep two banners alive.
     */
    override fun load(activity: Activity, placementId: String?) {
        (stateController as StateController).set(AdState.Loading)
        loadJob?.cancel()
        loadJob = null
        // The listener is detached before destroyAd so callbacks fired during teardown are not
        // forwarded as events of the new load.
        bannerAd?.bannerListener = null
        bannerAd?.destroyAd()
        bannerAd = null
        // The ad is created inside the scope; after destroy the scope is gone, so a later load may
        // never create an ad.
        loadJob = scope.launch {
            val ad = adFactory(activity)
            // Assigned before load so notifyWin, notifyLoss and the Loaded show() reach this
            // instance even if callbacks arrive during load.
            bannerAd = ad
            ad.bannerSize = size
            ad.bannerListener = eventForwarder
            ad.load(activity)
        }
    }

    /**
     * Ignored while no inner ad exists, for example before the load coroutine runs or after
     * destroy.
     */
    override fun notifyWin() {
        bannerAd?.notifyWin()
    }

    override fun notifyLoss(price: Double, auctionId: String?) {
        bannerAd?.notifyLoss(price, auctionId)
    }

    override var listener: BannerListener?
        get() = listenable.listener as BannerListener?
        set(value) { listenable.listener = value }

    /**
     * The inner ad is torn down before the state becomes Destroyed; from then on dispatchEvent
     * drops any late callback.
     */
    override fun destroy() {
        loadJob?.cancel()
        loadJob = null
        bannerAd?.bannerListener = null
        bannerAd?.destroyAd()
        bannerAd = null
        (stateController as StateController).set(AdState.Destroyed)
        scoped.destroy()
    }

    companion object {
        internal fun MediationBannerAd.dispatchEvent(event: LifecycleEvent) {
            // Ignore events that arrive after the ad was destroyed.
            if ((stateController as StateController).intent.value == AdState.Destroyed) return
            // Update the state synchronously, then dispatch to listeners in the ad's scope.
            (stateController as StateController).set(event)
            // The state is already updated here, so a listener reading the state during dispatch
            // sees the new event's state.
            scope.launch { dispatcher.dispatch(event) }
        }
    }
}
