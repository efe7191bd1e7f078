/*
 * A FrameLayout-based banner that creates its ad object only once the SDK is initialized and
 * forwards load, extras and win/loss reporting to it. It also places the loaded ad's view inside
 * itself. Before initialization every state query reports Idle and the forwarding calls do
 * nothing. Loading starts a coroutine on the view attacher's scope that waits for the Loaded state
 * and then attaches the ad view on the main thread. Destroying cancels the guard and attacher
 * scopes first, then removes child views and destroys the ad object on the main dispatcher.
 */
package ads.core

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ads.AdController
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
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BannerAd(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int,
    @get:JvmSynthetic internal val sdk: BidMachine,
    private val placementId: String,
    private val size: BannerAdSize,
    private val sdkContext: CoroutineContext,
    private val coroutineScoped: DefaultCoroutineScoped,
) : FrameLayout(context, attributeSet, defStyleAttr),
    Ad, AdExtras, AdWinLossNotifier, AdLoader {

    @JvmSynthetic internal val logger: TagLogger = TagLogger("BannerAd", sdk.logger)

    /**
     * The same controller is handed to the ad object as adController, so the listener stored on it
     * is shared with the ad object.
     */
    private val lifecycleGuard = AdController(DefaultCoroutineScoped(sdkContext), sdk.mainDispatcher)
    private val viewAttacher: ViewAttacher = ViewAttacher(sdkContext, AdViewAttachAction(this))

    private val gatedAdObject: LazyHolder<BannerAdObject> =
        LazyHolder { createBannerAdObject(context, attributeSet, defStyleAttr) }

    /**
     * Null until sdk.isInitialized is true, so calls made before SDK start-up are dropped instead
     * of reaching createBannerAdObject.
     */
    @JvmSynthetic
    internal val adObject: BannerAdObject?
        get() = if (sdk.isInitialized) gatedAdObject.lazy.value else null

    private fun createBannerAdObject(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ): BannerAdObject {
        // Throws IllegalArgumentException when sdk.config is null.
        val config = requireNotNull(sdk.config) { "sdk must be initialized first" }
        return sdk.adObjectFactory.createBanner(
            context = context,
            attributeSet = attributeSet,
            defStyleAttr = defStyleAttr,
            integrationType = config.integrationType,
            placementId = placementId,
            size = size,
            adController = lifecycleGuard
        )
    }

    @JvmSynthetic
    internal val integrationType: IntegrationType?
        get() = sdk.config?.integrationType

    /**
     * Falls back to Idle when there is no ad object, so before SDK start-up isLoaded, isLoading
     * and isExpired are all false.
     */
    private val state: AdState
        get() = adObject?.stateFlow?.value ?: AdState.Idle

    override val isLoaded: Boolean
        get() = state == AdState.Loaded

    override val isLoading: Boolean
        get() = state == AdState.Loading

    override val isExpired: Boolean
        get() = state == AdState.Expired

    override val extras: Map<String, String>
        get() = adObject?.extras ?: emptyMap()

    override var listener: BannerListener?
        get() = lifecycleGuard.adListenable.getListener<BannerListener>()
        set(value) {
            lifecycleGuard.adListenable.setListener(value)
        }

    override fun addExtra(key: String, value: String?) {
        adObject?.addExtra(key, value)
    }

    override fun load(activity: Activity, bidPayload: String?) {
        if (!lifecycleGuard.validateLoad(sdk.isInitialized, state)) return
        logger.d { "load: integrationType=$integrationType bidPayload=$bidPayload" }
        val adObject = gatedAdObject.lazy.value

        adObject.load(activity, bidPayload)

        val viewAttacher = viewAttacher
        // Cancelling the previous wait keeps repeated loads from leaving several jobs that could
        // each attach a view once Loaded arrives.
        viewAttacher.attachJob?.cancel()
        viewAttacher.attachJob = viewAttacher.scope.launch(Dispatchers.Default) {
            // Wait until the ad is loaded, then attach its view on the main thread.
            adObject.stateFlow.first { it == AdState.Loaded }
            withContext(Dispatchers.Main) {
                // If the ad object has no view, nothing is attached and the job ends.
                val adView = adObject.view ?: return@withContext
                val action = viewAttacher.attachAction
                action.view = adView
                action.attach()
            }
        }
    }

    override fun destroy() {
        lifecycleGuard.scoped.destroy()
        // Cancelling the attacher here means no later attach job can add the ad view back after
        // the views are removed below.
        viewAttacher.destroy()

        // The ad object is torn down on the main dispatcher before the scope itself is released.
        coroutineScoped.scope.launch(sdk.mainDispatcher) {
            adObject?.let { obj ->
                logger.d { "destroy: integrationType=$integrationType" }
                removeAllViews()
                obj.destroy()
            }
            // Runs after the ad object is destroyed, so the scope is released only once teardown
            // on the main dispatcher has run.
            coroutineScoped.destroy()
        }
    }

    override fun notifyWin() {
        adObject?.notifyWin()
    }

    override fun notifyLoss(priceUsd: Double, reason: String?) {
        adObject?.notifyLoss(priceUsd, reason)
    }
}
