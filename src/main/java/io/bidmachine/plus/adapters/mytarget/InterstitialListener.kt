/*
 * Turns myTarget interstitial callbacks into adapter events. A load reports Fill, a no-ad reports
 * LoadFailed with the mapped error, a display reports Shown then PaidRevenue, a failed show
 * reports ShowFailed, and a close reports Closed. The logger, adapter and filledAd stay public
 * because the click listener created here reads them.
 */
package io.bidmachine.plus.adapters.mytarget

import com.my.target.ads.InterstitialAd
import com.my.target.common.models.IAdLoadingError
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.FilledAd
import java.util.concurrent.atomic.AtomicBoolean

internal class InterstitialListener(
    val logger: Logger,
    val adapter: InterstitialAdapter,
    val filledAd: FilledAd,
) : InterstitialAd.InterstitialAdListener2() {

    /**
     * This listener is built with this instance as its owner, so its Clicked events go through
     * this listener's adapter.
     */
    val clickListener = InterstitialBannerListener(this)
    /**
     * True from a successful load until the next display or failed show. onNoAd leaves it
     * unchanged.
     */
    val loading: AtomicBoolean = AtomicBoolean(false)

    override fun onLoad(ad: InterstitialAd) {
        logger.d { describeLoaded() }
        loading.set(true)
        adapter.eventFlow.emitEvent(AdapterEvent.Fill(filledAd))
    }

    override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
        val exception = MyTargetErrorMapper.toBidMachineError(error)
        logger.e { describeLoadFailure(exception) }
        adapter.eventFlow.emitEvent(AdapterEvent.LoadFailed(exception))
    }

    /**
     * One display emits Shown first and then PaidRevenue, in that order.
     */
    override fun onDisplay(ad: InterstitialAd) {
        logger.d { describeShown() }
        loading.set(false)
        adapter.eventFlow.emitEvent(AdapterEvent.Shown(filledAd))
        adapter.eventFlow.emitEvent(AdapterEvent.PaidRevenue(filledAd))
    }

    override fun onFailedToShow(ad: InterstitialAd) {
        // The callback carries no error, so a fixed error code is reported.
        val exception = BidMachineError(108)
        logger.e { describeShowFailure(exception) }
        loading.set(false)
        adapter.eventFlow.emitEvent(AdapterEvent.ShowFailed(exception))
    }

    /**
     * Closing leaves loading alone; onDisplay has already set it to false.
     */
    override fun onClose(ad: InterstitialAd) {
        logger.d { describeClosed() }
        adapter.eventFlow.emitEvent(AdapterEvent.Closed(filledAd))
    }

    public companion object {
        private fun describeLoaded(): String = "ad: event=loaded"

        private fun describeLoadFailure(exception: BidMachineError): String = "load: event=failed cause=$exception"

        private fun describeShown(): String = "ad: event=shown"

        private fun describeShowFailure(exception: BidMachineError): String = "show: event=failed cause=$exception"

        private fun describeClosed(): String = "ad: event=closed"
    }
}
