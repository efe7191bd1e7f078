/*
 * Loads and shows a myTarget rewarded ad for the engine. Auction parameters come from the shared
 * factory. load creates a listener and a RewardedAd and starts loading by slot or by bid. show
 * plays the ad only once the listener reports it loaded, and emits ShowFailed otherwise. Event
 * emission is delegated to the event flow passed in.
 */
package io.bidmachine.plus.adapters.mytarget

import android.app.Activity
import com.my.target.ads.RewardedAd
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.log.identityTag
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource
import io.bidmachine.plus.mediation.adapter.AdAuctionParams
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow

internal class RewardedAdapter(
    logger: Logger,
    val eventFlow: AdapterEventFlow,
    private val loadParamsFactory: LoadParamsFactory,
) :
    AdapterAdObject.Rewarded,
    AdapterEventFlow by eventFlow {

    private val tagLogger: TagLogger = TagLogger(identityTag("MyTargetRewarded"), logger)
    private var rewardedAd: RewardedAd? = null
    private var listener: MyTargetRewardedAdListener? = null
    /**
     * Reads the current listener's loaded flag. A null listener, as before any load or after
     * destroy, gives false.
     */
    override val canShow: Boolean get() = listener?.loaded?.get() == true

    override fun getAuctionParam(auctionParamsScope: AdAuctionParamSource): Result<AdAuctionParams> =
        loadParamsFactory.createLoadParams(auctionParamsScope)

    override fun load(adParams: AdAuctionParams) {
        // Both casts throw ClassCastException unless the params came from this adapter's
        // getAuctionParam.
        val context = adParams as MyTargetAuctionParams<*>
        val params = context.params as LoadParams

        tagLogger.d { describeLoad(params) }
        val listener = MyTargetRewardedAdListener(tagLogger, this, params.filledAd)
        // A new load replaces the stored listener, so canShow follows only the newest load.
        this.listener = listener
        // The application context is used here; an activity is needed only at show time.
        rewardedAd = RewardedAd(params.slotId, context.activity.applicationContext).also { rewardedAd ->
            rewardedAd.setListener(listener)
            val customParams = rewardedAd.customParams
            params.mediation?.let { customParams.setCustomParam("mediation", it) }
            if (params.bidId == null) {
                rewardedAd.load()
            } else {
                rewardedAd.loadFromBid(params.bidId)
            }
        }
    }

    override fun show(activity: Activity) {
        tagLogger.d { describeShow() }
        if (canShow) {
            rewardedAd?.show(activity)
        } else {
            // Showing before the ad has loaded reports a fixed error through the event flow and
            // never calls the SDK.
            val exception = BidMachineError(104)
            tagLogger.e { describeShowFailure(exception) }
            eventFlow.emitEvent(AdapterEvent.ShowFailed(exception))
        }
    }

    /**
     * Auction results are only logged; the SDK is not told about wins or losses.
     */
    override fun notifyWin() {
        tagLogger.d { describeWin() }
    }

    override fun notifyLoss(price: Double, adNetwork: String?) {
        tagLogger.d { describeLoss(price, adNetwork) }
    }

    override fun destroy() {
        tagLogger.d { describeDestroy() }
        // From here on, canShow is false and show reports ShowFailed until load runs again.
        rewardedAd?.destroy()
        rewardedAd = null
        listener = null
    }

    public companion object {
        private fun describeLoad(params: LoadParams): String =
            "load: event=started params=$params"

        private fun describeShow(): String = "show: event=started"

        private fun describeShowFailure(exception: BidMachineError): String = "show: event=failed cause=$exception"

        private fun describeWin(): String = "win: event=ignored reason=unsupported"

        private fun describeLoss(price: Double, adNetwork: String?): String =
            "loss: event=ignored winnerEcpm=$price networkName=$adNetwork reason=unsupported"

        private fun describeDestroy(): String = "destroy: event=started"
    }
}
