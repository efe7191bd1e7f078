/*
 * Bridges one mediation banner slot to myTarget. getAuctionParam builds load params through the
 * factory, and load makes a fresh listener and starts a coroutine that creates, publishes and
 * loads the view. view and canShow read what the latest load left. destroy clears both the
 * listener and the published view, so afterwards canShow turns false and view turns null.
 */
package io.bidmachine.plus.adapters.mytarget

import android.view.View
import com.my.target.ads.MyTargetView
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

/**
 * Banner adapter; each load builds its MyTargetView through a BannerLoadCoroutine launched in
 * [coroutineScoped] (the main thread).
 */
internal class BannerAdapter(
    logger: Logger,
    val eventFlow: AdapterEventFlow,
    private val loadParamsFactory: LoadParamsFactory,
    private val coroutineScoped: CoroutineScoped,
) : AdapterAdObject.Banner, AdapterEventFlow by eventFlow {

    private val tagLogger = TagLogger(identityTag("MyTargetBanner"), logger)
    private var listener: BannerListener? = null

    /** The view of the latest load, published by BannerLoadCoroutine before it loads. */
    val activeView = AtomicReference<MyTargetView?>(null)

    /** Set by destroy; a load that starts afterwards releases its view at once. */
    val destroyed = AtomicBoolean(false)

    /**
     * False before any load and after destroy, when the listener is null.
     */
    override val canShow: Boolean get() = listener?.loaded?.get() == true

    /**
     * Null before the first load publishes a view and after destroy.
     */
    override val view: View? get() = activeView.get()

    override fun getAuctionParam(auctionParamsScope: AdAuctionParamSource): Result<AdAuctionParams> =
        loadParamsFactory.createBannerLoadParams(auctionParamsScope)

    override fun load(adParams: AdAuctionParams) {
        // Both casts expect params made by this adapter's factory; any other type throws
        // ClassCastException.
        val context = adParams as MyTargetAuctionParams<*>
        val params = context.params as BannerLoadParams
        tagLogger.d { describeLoad(params) }
        val listener = BannerListener(tagLogger, this, params.slot.filledAd, params.bannerSize)
        // Each load replaces the listener, so canShow reflects only the newest load.
        this.listener = listener
        // The view work runs in the launched coroutine, so load returns before the view exists.
        coroutineScoped.scope.launch {
            BannerLoadCoroutine(context.activity, this@BannerAdapter, listener, params).load()
        }
    }

    /**
     * Win and loss notices are only logged.
     */
    override fun notifyWin() {
        tagLogger.d { describeWin() }
    }

    override fun notifyLoss(winnerEcpm: Double, networkName: String?) {
        tagLogger.d { describeLoss(winnerEcpm, networkName) }
    }

    override fun destroy() {
        tagLogger.d { describeDestroy() }
        destroyed.set(true)
        listener = null
        // getAndSet empties the reference and returns the old view in one step, so a view is
        // destroyed here at most once.
        activeView.getAndSet(null)?.destroy()
    }

    public companion object {
        private fun describeLoad(params: BannerLoadParams): String =
            "load: event=started params=$params"

        private fun describeWin(): String = "win: event=ignored reason=unsupported"

        private fun describeLoss(winnerEcpm: Double, networkName: String?): String =
            "loss: event=ignored winnerEcpm=$winnerEcpm networkName=$networkName reason=unsupported"

        private fun describeDestroy(): String = "destroy: event=started"
    }
}
