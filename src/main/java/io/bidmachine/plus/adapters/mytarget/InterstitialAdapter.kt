/*
 * Loads and shows one myTarget interstitial per mediation slot. getAuctionParam builds params
 * through the factory. load creates the ad on the application context, wires a new listener for ad
 * and click events, and loads it either from a bid or plainly. show displays the ad only while
 * canShow holds and otherwise emits a ShowFailed event. destroy releases the ad and drops the
 * listener, which turns canShow false.
 */
package io.bidmachine.plus.adapters.mytarget

import android.app.Activity
import com.my.target.ads.InterstitialAd
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow

/**
 * Interstitial adapter; its events go out through eventFlow, which also serves as its
 * AdapterEventFlow.
 */
internal class InterstitialAdapter(
    logger: Logger,
    val eventFlow: AdapterEventFlow,
    private val loadParamsFactory: LoadParamsFactory,
) : AdapterAdObject.Interstitial, AdapterEventFlow by eventFlow {

    private val tagLogger = TagLogger(identityTag("MyTargetInterstitial"), logger)
    private var interstitialAd: InterstitialAd? = null
    private var listener: InterstitialListener? = null

    /** True once the current listener has reported a load, until the ad is displayed or destroyed. */
    override val canShow: Boolean get() = listener?.loading?.get() == true

    override fun getAuctionParam(auctionParamsScope: AdAuctionParamSource): Result<AdAuctionParams> =
        loadParamsFactory.createLoadParams(auctionParamsScope)

    override fun load(adParams: AdAuctionParams) {
        // Both casts expect params from this adapter's factory; another type throws
        // ClassCastException.
        val context = adParams as MyTargetAuctionParams<*>
        val params = context.params as LoadParams
        tagLogger.d { describeLoad(params) }
        val listener = InterstitialListener(tagLogger, this, params.filledAd)
        this.listener = listener
        // The ad gets the application context; the activity itself is only passed to show.
        interstitialAd = InterstitialAd(params.slotId, context.activity.applicationContext).also { ad ->
            ad.setListener(listener)
            ad.setBannerListener(listener.clickListener)
            // The mediation custom param is set only when the params carry one.
            params.mediation?.let { ad.customParams.setCustomParam("mediation", it) }
            // A non-null bid id loads that bid's ad; a null one loads the slot by its id.
            if (params.bidId == null) ad.load() else ad.loadFromBid(params.bidId)
        }
    }

    override fun show(activity: Activity) {
        tagLogger.d { describeShow() }
        // When canShow is false, e.g. before any load or after destroy, nothing is shown and an
        // error with code 104 goes out as ShowFailed instead.
        if (canShow) {
            interstitialAd?.show(activity)
        } else {
            val exception = BidMachineError(104)
            tagLogger.e { describeShowFailure(exception) }
            eventFlow.emitEvent(AdapterEvent.ShowFailed(exception))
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
        // The ad is destroyed before its reference is dropped; afterwards show fails through the
        // canShow branch.
        interstitialAd?.destroy()
        interstitialAd = null
        listener = null
    }

    public companion object {
        private fun describeLoad(params: LoadParams): String =
            "load: event=started params=$params"

        private fun describeShow(): String = "show: event=started"

        private fun describeShowFailure(exception: BidMachineError): String = "show: event=failed cause=$exception"

        private fun describeWin(): String = "win: event=ignored reason=unsupported"

        private fun describeLoss(winnerEcpm: Double, networkName: String?): String =
            "loss: event=ignored winnerEcpm=$winnerEcpm networkName=$networkName reason=unsupported"

        private fun describeDestroy(): String = "destroy: event=started"
    }
}
