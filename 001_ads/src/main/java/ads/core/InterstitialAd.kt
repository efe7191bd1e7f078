/*
 * A fullscreen interstitial that creates its ad object only after the SDK is initialized and
 * forwards load, show, extras and win/loss reporting to it. Load and show each ask the shared
 * AdController to validate the SDK status and current state first, and return early if it refuses.
 * State comes from the ad object's state flow and reads as Idle while no ad object is available.
 */
package ads.core

import android.app.Activity
import app.ads.AdController
import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.InterstitialListener
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.InterstitialAdObject
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger

abstract class InterstitialAd(
    private val sdk: BidMachine,
    private val placementId: String,
) : Ad, AdExtras, AdWinLossNotifier, AdLoader, FullscreenAdPresenter {

    private val logger: TagLogger = TagLogger("InterstitialAd", sdk.logger)

    /**
     * Also passed to the ad object as adController, so listeners set through this class live on
     * the same controller the ad object receives.
     */
    private val lifecycleGuard = AdController(DefaultCoroutineScoped(sdk.coroutineContext), sdk.mainDispatcher)

    private val adObject: InterstitialAdObject?
        get() = if (sdk.isInitialized) gatedAdObject.lazy.value else null

    private fun createInterstitialAdObject(): InterstitialAdObject {
        val config = requireNotNull(sdk.config) { "sdk must be initialized first" }
        return sdk.adObjectFactory.createInterstitial(
            integrationType = config.integrationType,
            placementId = placementId,
            adController = lifecycleGuard
        )
    }

    @JvmSynthetic
    fun getState(): AdState = adObject?.stateFlow?.value ?: AdState.Idle

    override val isLoaded: Boolean
        get() = getState() == AdState.Loaded

    override val isLoading: Boolean
        get() = getState() == AdState.Loading

    override val isExpired: Boolean
        get() = getState() == AdState.Expired

    /**
     * False when there is no ad object, whatever the state.
     */
    override val canShow: Boolean
        get() = adObject?.canShow ?: false

    override val extras: Map<String, String>
        get() = adObject?.extras ?: emptyMap()

    override var listener: InterstitialListener?
        get() = lifecycleGuard.adListenable.getListener<InterstitialListener>()
        set(value) {
            lifecycleGuard.adListenable.setListener(value)
        }

    override fun addExtra(key: String, value: String?) {
        adObject?.addExtra(key, value)
    }

    override fun load(activity: Activity, bidPayload: String?) {
        if (!lifecycleGuard.validateLoad(sdk.isInitialized, getState())) return
        logger.d { "load: integrationType=${sdk.config?.integrationType} bidPayload=$bidPayload" }
        gatedAdObject.lazy.value.load(activity, bidPayload)
    }

    override fun show(activity: Activity) {
        if (!lifecycleGuard.validateShow(sdk.isInitialized, getState())) return
        logger.d { "show: integrationType=${sdk.config?.integrationType}" }
        gatedAdObject.lazy.value.show(activity)
    }

    override fun destroy() {
        // The controller scope is destroyed even when the SDK was never initialized and no ad
        // object exists.
        lifecycleGuard.scoped.destroy()

        val adObject = this.adObject ?: return
        logger.d { "destroy: integrationType=${sdk.config?.integrationType}" }
        adObject.destroy()
    }

    override fun notifyWin() {
        adObject?.notifyWin()
    }

    override fun notifyLoss(priceUsd: Double, reason: String?) {
        adObject?.notifyLoss(priceUsd, reason)
    }

    /**
     * Declared last, but it is only read from getters and methods, so it is initialized before any
     * of them can run.
     */
    private val gatedAdObject: ads.core.LazyHolder<InterstitialAdObject> =
        ads.core.LazyHolder(::createInterstitialAdObject)
}
