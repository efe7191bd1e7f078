/*
 * Wraps a lazily created interstitial object from the SDK factory and forwards the public load,
 * show, extras, win/loss and destroy calls to it. Most calls run on this ad's own coroutine scope,
 * while destroy finishes on the SDK scope. Load and show are checked synchronously by the
 * lifecycle guard against the current state. State, canShow and extras read only the cached object
 * without creating it, and fall back to Idle, false or an empty map. Only getOrInit builds the
 * object, which needs an initialized SDK.
 */
package app.ads

import android.app.Activity

import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.InterstitialListener
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger

import lifecycle.LifecycleGuard

import kotlinx.coroutines.launch

/**
 * Base class for interstitial ad implementations.
 */
public abstract class InterstitialAd internal constructor(
    private val sdk: BidMachine,
    private val placementId: String,
) : Ad<InterstitialListener>, AdExtras, AdWinLossNotifier, AdLoader, FullscreenAdPresenter {

    internal val logger = TagLogger(TAG, sdk.logger)
    /**
     * This is this ad's own scope, and it is also handed to the created object; destroy tears it
     * down.
     */
    private val coroutineScoped = DefaultCoroutineScoped(sdk.coroutineContext)
    private val scope = coroutineScoped.scope

    private val lifecycleGuard = LifecycleGuard(logger, sdk.sdkScope, sdk.mainDispatcher)

    /**
     * The object is built on the first getOrInit call. It throws IllegalArgumentException when the
     * config or its integration type is missing, which is why callers check sdk.isInitialized or
     * the guard first.
     */
    internal val adObject = LazyValue {
        val integrationType = sdk.config?.integrationType
            ?: throw IllegalArgumentException("sdk must be initialized first")
        sdk.adObjectFactory(integrationType).createInterstitial(
            coroutineScoped,
            placementId,
            lifecycleGuard
        )
    }

    internal val integrationType: IntegrationType?
        get() = sdk.config?.integrationType

    public override val isLoaded: Boolean
        get() = state == AdState.Loaded

    public override val isLoading: Boolean
        get() = state == AdState.Loading

    public override val isExpired: Boolean
        get() = state == AdState.Expired

    /**
     * This reads only the cached object, so it stays false until a load, show or extra has created
     * one.
     */
    public override val canShow: Boolean
        get() = adObject.cached.get()?.canShow ?: false

    public override val extras: Map<String, String>
        get() = adObject.cached.get()?.extras.orEmpty()

    public override var listener: InterstitialListener?
        get() = lifecycleGuard.listenerHolder.listener as InterstitialListener?
        set(value) {
            lifecycleGuard.listenerHolder.listener = value
        }

    public override fun addExtra(key: String, value: String?) {
        scope.launch {
            // The check runs inside the coroutine. With an uninitialized SDK the extra is dropped
            // silently instead of letting the factory throw.
            if (sdk.isInitialized) {
                adObject.getOrInit().addExtra(key, value)
            }
        }
    }

    /**
     * Initiates loading of the interstitial ad with the provided [adPayload].
     *
     * If the lifecycle guard rejects the call, it is ignored.
     */
    public override fun load(activity: Activity, adPayload: String?) {
        // The gate runs on the caller's thread before any coroutine starts, and sees Idle if no
        // object exists yet.
        if (!lifecycleGuard.canLoad(sdk.isInitialized, state)) return
        scope.launch {
            logger.d {
                buildLoadLogMessage(integrationType = integrationType, adPayload)
            }
            adObject.getOrInit().load(activity, adPayload)
        }
    }

    /**
     * Shows the interstitial using the given [activity] as the presentation context.
     */
    public override fun show(activity: Activity) {
        if (!lifecycleGuard.canShow(sdk.isInitialized, state)) return
        scope.launch {
            logger.d {
                buildShowLogMessage(integrationType = integrationType)
            }
            adObject.getOrInit().show(activity)
        }
    }

    /**
     * Destroys this interstitial ad and releases underlying resources.
     */
    public override fun destroy() {
        // The ad is marked destroyed before its scope goes away so the guard sees it at once.
        // Teardown then runs on the SDK scope, because this ad's own scope is destroyed on the
        // next line.
        lifecycleGuard.isDestroyed.set(true)
        coroutineScoped.destroy()
        sdk.sdkScope.scope.launch {
            // If no object was ever created, there is nothing to release.
            val cachedAdObject = adObject.cached.get() ?: return@launch
            logger.d {
                buildDestroyLogMessage(integrationType = integrationType)
            }
            cachedAdObject.destroy()
        }
    }

    /**
     * Win and loss reach only an object that already exists; they never create one.
     */
    override fun notifyWin() {
        scope.launch {
            adObject.cached.get()?.notifyWin()
        }
    }

    override fun notifyLoss(price: Double, lossReason: String?) {
        scope.launch {
            adObject.cached.get()?.notifyLoss(price, lossReason)
        }
    }

    private val state: AdState
        get() = adObject.cached.get()?.stateFlow?.value ?: AdState.Idle

    private companion object {

        private const val TAG = "InterstitialAd"
        private const val LOAD_MESSAGE_TEMPLATE = "load: event=started integrationType=%s bidPayload=%s"
        private const val SHOW_MESSAGE_TEMPLATE = "show: event=started integrationType=%s"
        private const val DESTROY_MESSAGE_TEMPLATE = "destroy: event=started integrationType=%s"

        /**
         * For example, a null type and payload "p1" give "load: event=started integrationType=null
         * bidPayload=p1".
         */
        private fun buildLoadLogMessage(integrationType: IntegrationType?, adPayload: String?): String {
            return LOAD_MESSAGE_TEMPLATE.format(integrationType, adPayload)
        }

        private fun buildShowLogMessage(integrationType: IntegrationType?): String {
            return SHOW_MESSAGE_TEMPLATE.format(integrationType)
        }

        private fun buildDestroyLogMessage(integrationType: IntegrationType?): String {
            return DESTROY_MESSAGE_TEMPLATE.format(integrationType)
        }

    }
}
