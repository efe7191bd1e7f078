/*
 * Wraps a rewarded ad object that is built lazily from the SDK configuration and forwards public
 * calls to it. Load and show first ask the lifecycle guard whether SDK initialization and the
 * current state allow the action, then launch on the ad's own scope, creating the object on first
 * use. State queries, extras and win/loss reports use the object only if it already exists,
 * falling back to Idle, false or an empty map. The listener is stored in the guard's holder, and
 * destroy marks the guard, tears down the ad's scope and runs cleanup on the SDK-wide scope.
 */
package app.ads

import android.app.Activity
import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.RewardedListener
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.ads.FullscreenAdPresenter
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.RewardedAdObject
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.launch
import lifecycle.LifecycleGuard

abstract class RewardedAd(
    internal val sdk: BidMachine,
    private val placementId: String
) : Ad<RewardedListener>, AdExtras, AdWinLossNotifier, AdLoader, FullscreenAdPresenter {

    internal val logger: TagLogger = TagLogger("RewardedAd", sdk.logger)
    /**
     * The same holder is passed to the created ad object, and destroy() tears it down.
     */
    private val coroutineScoped = DefaultCoroutineScoped(sdk.coroutineContext)
    private val scope = coroutineScoped.scope
    private val lifecycleGuard = LifecycleGuard(logger, sdk.sdkScope, sdk.mainDispatcher)

    /**
     * Built on the first getOrInit(); until then value is null, which the read-only members treat
     * as no ad. Building throws if the SDK has no config yet.
     */
    internal val adObject: LazyValue<RewardedAdObject> = LazyValue {
        createRewardedAdObject(this)
    }

    /**
     * Indicates whether the ad is currently [AdState.Loaded].
     */
    override val isLoaded: Boolean get() = getAdState() == AdState.Loaded

    /**
     * Indicates whether the ad is currently [AdState.Loading].
     */
    override val isLoading: Boolean get() = getAdState() == AdState.Loading

    /**
     * Indicates whether the ad is currently [AdState.Expired].
     */
    override val isExpired: Boolean get() = getAdState() == AdState.Expired

    /**
     * Indicates whether the ad can be shown.
     */
    override val canShow: Boolean
        get() = adObject.value?.canShow ?: false

    /**
     * The current extra data associated with the ad.
     */
    override val extras: Map<String, String>
        get() = adObject.value?.extras.orEmpty()

    /**
     * Listener to be notified about the state of the [RewardedAd].
     */
    override var listener: RewardedListener?
        get() = lifecycleGuard.listenerHolder.listener as RewardedListener?
        set(value) {
            lifecycleGuard.listenerHolder.listener = value
        }

    /**
     * Adds an extra key-value pair to the ad.
     */
    override fun addExtra(key: String, value: String?) {
        // The extra is applied asynchronously on the ad's scope, not before this call returns.
        scope.launch {
            RewardedAddExtraTask(this@RewardedAd, key, value)()
        }
    }

    /**
     * Loads the ad associated with the given bid payload.
     */
    override fun load(activity: Activity, bidPayload: String?) {
        // A refused call returns silently without notifying anyone; the guard decides from the SDK
        // initialization flag and the current ad state.
        if (!lifecycleGuard.canLoad(
                sdkInitialized = sdk.isInitialized,
                state = getAdState()
            )
        ) {
            return
        }

        scope.launch {
            logger.d { describeLoad(this@RewardedAd, bidPayload) }
            // The first load builds the ad object here, inside the coroutine, so a missing-config
            // exception is raised in the scope rather than thrown to the caller.
            val adObject = adObject.getOrInit()
            adObject.load(activity, bidPayload)
        }
    }

    /**
     * Shows the ad.
     */
    override fun show(activity: Activity) {
        if (!lifecycleGuard.canShow(
                sdkInitialized = sdk.isInitialized,
                state = getAdState()
            )
        ) {
            return
        }

        scope.launch {
            logger.d { describeShow(this@RewardedAd) }
            // getOrInit also covers a show that arrives before any load has built the object.
            val adObject = adObject.getOrInit()
            adObject.show(activity)
        }
    }

    /**
     * Destroys the ad instance.
     */
    override fun destroy() {
        // The guard is marked destroyed before the scope goes away; cleanup is launched on the SDK
        // scope because this ad's own scope has just been destroyed.
        lifecycleGuard.isDestroyed.set(true)
        coroutineScoped.destroy()
        sdk.sdkScope.scope.launch {
            RewardedDestroyTask(this@RewardedAd)()
        }
    }

    /**
     * Notifies the win event.
     */
    override fun notifyWin() {
        // Does nothing if no ad object was ever built.
        scope.launch {
            adObject.value?.notifyWin()
        }
    }

    /**
     * Notifies the loss event.
     */
    override fun notifyLoss(price: Double, lossReason: String?) {
        scope.launch {
            adObject.value?.notifyLoss(price, lossReason)
        }
    }

    /**
     * Idle is reported until the ad object exists.
     */
    internal fun getAdState(): AdState =
        adObject.value?.stateFlow?.value ?: AdState.Idle

    /**
     * The factory is chosen by the configured integration type, and the ad's scope holder and
     * guard are shared with the new object.
     */
    private fun createRewardedAdObject(adRequest: RewardedAd): RewardedAdObject {
        val config = adRequest.sdk.config
            ?: throw IllegalArgumentException("sdk must be initialized first")
        return adRequest.sdk.adObjectFactory(config.integrationType).createRewarded(
            coroutineScoped = adRequest.coroutineScoped,
            placementId = adRequest.placementId,
            lifecycleGuard = adRequest.lifecycleGuard
        )
    }

    /**
     * Reads config again for the message, so integrationType prints as null if the config is
     * absent.
     */
    private fun describeLoad(adRequest: RewardedAd, bidPayload: String?): String =
        buildString {
            append("load: event=started")
            append(" integrationType=${adRequest.sdk.config?.integrationType}")
            append(" bidPayload=$bidPayload")
        }

    private fun describeShow(adRequest: RewardedAd): String =
        buildString {
            append("show: event=started")
            append(" integrationType=${adRequest.sdk.config?.integrationType}")
        }
}
