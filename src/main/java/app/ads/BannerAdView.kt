package app.ads

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import io.bidmachine.plus.Ad
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.AdState
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BannerListener
import io.bidmachine.plus.BidMachine
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.ads.AdWinLossNotifier
import io.bidmachine.plus.internal.ads.AdLoader
import io.bidmachine.plus.internal.ads.BannerAdObject
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.view.attachAdView
import io.bidmachine.plus.overlayRelease

import lifecycle.LifecycleGuard

import kotlinx.coroutines.launch

/**
 * Base banner ad view.
 *
 * This view owns the SDK-level responsibilities of a banner: create the platform banner object,
 * coordinate request lifecycle, expose state and listener APIs, and forward extras, win, and loss
 * calls. Its sizing behavior is driven by [BannerAdSize] and resolves to the
 * integration-reported [currentSize] once a loaded banner is available.
 */
public abstract class BannerAdView internal constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    internal val sdk: BidMachine,
    private val placementId: String,
    private val requestedSize: BannerAdSize,
    coroutineScoped: DefaultCoroutineScoped
) : FrameLayout(context, attrs, defStyleAttr), Ad<BannerListener>, AdExtras, AdWinLossNotifier, AdLoader {

    /**
     * Kept under the narrower CoroutineScoped type so that this class needs only its scope and
     * destroy.
     */
    private val coroutineScoped: CoroutineScoped = coroutineScoped

    internal val logger = TagLogger(TAG, sdk.logger)

    /**
     * Integration type resolved from the initialized [BidMachine] configuration, or `null` before
     * initialization.
     */
    internal val integrationType: IntegrationType?
        get() = sdk.config?.integrationType

    /**
     * The guard uses the SDK scope and main dispatcher, so listener delivery does not depend on
     * this view's scope, which destroy cancels.
     */
    private val lifecycleGuard = LifecycleGuard(logger, sdk.sdkScope, sdk.mainDispatcher)
    /**
     * Views from the integration pass through this attacher on the view's own scope and are added
     * centered.
     */
    private val viewAttacher = ViewAttacher(coroutineScoped) { view -> attachView(view) }

    /**
     * Creation waits until the first load or extra, because the integration type is only known
     * after SDK initialization.
     */
    internal val adObject = LazyValue {
        createBannerAdObject(context, attrs, defStyleAttr)
    }

    /**
     * Currently resolved banner size for this ad view.
     *
     * Before a banner has been successfully materialized or after the ad has been destroyed, this falls back to
     * [requestedSize] via [BannerAdSize.toLoadedSize]. Once a banner object exists, the integration-reported size is
     * used when available.
     */
    internal val currentSize: BannerAdSize
        get() {
            // Reads cached instead of getOrInit so that asking for the size never creates the
            // platform object.
            val adObject = adObject.cached.get()
            // After destroy the integration size is ignored even while the object is still cached,
            // so the reported size goes back to the requested one.
            val size = if (adObject != null && !lifecycleGuard.isDestroyed.get()) {
                adObject.size
            } else {
                null
            }
            return requestedSize.toLoadedSize(size)
        }

    /**
     * Indicates whether a banner is currently loaded and available for display.
     */
    public override val isLoaded: Boolean
        get() = state == AdState.Loaded

    /**
     * Indicates whether a banner is currently loading.
     */
    public override val isLoading: Boolean
        get() = state == AdState.Loading

    /**
     * Indicates whether the banner data has expired and must be reloaded.
     */
    public override val isExpired: Boolean
        get() = state == AdState.Expired

    /**
     * Current extras registered for the banner object.
     */
    override val extras: Map<String, String>
        get() = adObject.cached.get()?.extras.orEmpty()

    /**
     * Listener that receives banner lifecycle, load, click, and error callbacks.
     */
    public override var listener: BannerListener?
        get() = lifecycleGuard.listenerHolder.listener as BannerListener?
        set(value) {
            lifecycleGuard.listenerHolder.listener = value
        }

    /**
     * Adds an integration-specific extra key-value pair to the banner object.
     */
    public override fun addExtra(key: String, value: String?) {
        coroutineScoped.scope.launch {
            // Extras added before initialization are dropped rather than kept, because creating
            // the object needs the configured integration type.
            if (sdk.isInitialized) {
                adObject.getOrInit().addExtra(key, value)
            }
        }
    }

    /**
     * Initiates loading of the banner ad with the provided [adPayload].
     */
    public override fun load(activity: Activity, adPayload: String?) {
        // The guard decides from initialization and the current state before any coroutine starts,
        // so a rejected call launches nothing and never creates the ad object.
        if (!lifecycleGuard.canLoad(sdk.isInitialized, state)) return
        coroutineScoped.scope.launch {
            logger.d { "load: event=started integrationType=$integrationType bidPayload=$adPayload" }
            // The first load creates the banner object here, which throws if the SDK has no config
            // yet.
            val bannerAdObject = adObject.getOrInit()
            bannerAdObject.load(activity, adPayload)
            viewAttacher.attachWhenLoaded(bannerAdObject)
        }
    }

    /**
     * Destroys this banner ad and releases associated resources.
     */
    public override fun destroy() {
        // The flag is set before anything else so currentSize falls back to the requested size and
        // the guard rejects further loads from this point on.
        lifecycleGuard.isDestroyed.set(true)
        // A banner placed over the screen leaves it with the ad.
        overlayRelease(this)
        // Cancelling the view's own scope drops pending load, extra and win/loss work; teardown
        // therefore runs on the SDK scope, which this cancel does not stop.
        coroutineScoped.destroy()
        sdk.sdkScope.scope.launch {
            // Only an object that already exists is destroyed; reading cached never creates one,
            // so destroying an unused view does no work.
            val cachedAdObject = adObject.cached.get() ?: return@launch
            logger.d { "destroy: event=started integrationType=$integrationType" }
            cachedAdObject.destroy()
        }
    }

    /**
     * Notifies the underlying ad object that it has a won auction.
     */
    override fun notifyWin() {
        coroutineScoped.scope.launch {
            // Win and loss notices reach only an object that already exists; before the first load
            // or extra they are dropped.
            adObject.cached.get()?.notifyWin()
        }
    }

    /**
     * Notifies the underlying ad object of an auction loss.
     *
     * @param  price  Winning price visible to the losing party.
     */
    override fun notifyLoss(price: Double, lossReason: String?) {
        coroutineScoped.scope.launch {
            adObject.cached.get()?.notifyLoss(price, lossReason)
        }
    }

    /**
     * Observes the current `AdState` of the underlying integration banner object.
     */
    private val state: AdState
        get() = adObject.cached.get()?.stateFlow?.value ?: AdState.Idle

    /**
     * Attaches the integration-provided banner view to this wrapper view, centered.
     */
    private fun attachView(view: View) {
        attachAdView(view, gravity = Gravity.CENTER)
    }

    /**
     * Lazily performs the actual platform banner object creation using the current [sdk] state.
     *
     * The concrete platform object is created from the configured integration type on first use rather than
     * eagerly at construction time.
     */
    private fun createBannerAdObject(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ): BannerAdObject {
        // Reading the type here instead of using the integrationType property lets a missing
        // config fail loudly rather than go on with null.
        val integrationType = sdk.config?.integrationType
            ?: throw IllegalArgumentException("sdk must be initialized first")
        return sdk.adObjectFactory(integrationType)
            .createBanner(
                context,
                attrs,
                defStyleAttr,
                coroutineScoped,
                placementId,
                requestedSize,
                lifecycleGuard
            )
    }

    private companion object {

        private const val TAG = "BannerAd"
    }
}
