/*
 * Forwards myTarget banner-view callbacks into the adapter's event flow and logs each one. A load
 * reports Fill with the shared FilledAd and flips loaded, and a no-ad maps the SDK error to a
 * BidMachineError and reports LoadFailed. Shows and clicks are reported as PaidRevenue and
 * Clicked.
 */
package io.bidmachine.plus.adapters.mytarget

import com.my.target.ads.MyTargetView
import com.my.target.ads.MyTargetView.MyTargetViewListener
import com.my.target.common.models.IAdLoadingError
import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.ads.FilledAd
import java.util.concurrent.atomic.AtomicBoolean

internal class BannerListener(
    private val logger: Logger,
    private val adapter: BannerAdapter,
    private val filledAd: FilledAd,
    private val bannerSize: BannerAdSize,
) : MyTargetViewListener {

    /**
     * Atomic so other threads can read it. This class only ever sets it to true, in onLoad, and
     * never resets it.
     */
    val loaded: AtomicBoolean = AtomicBoolean(false)

    override fun onLoad(bannerView: MyTargetView) {
        logger.d { describeLoaded() }
        // This is set before Fill is emitted, so anything that reacts to Fill already sees loaded
        // as true.
        loaded.set(true)
        adapter.eventFlow.emitEvent(AdapterEvent.Fill(filledAd))
    }

    override fun onNoAd(error: IAdLoadingError, bannerView: MyTargetView) {
        // The mapper converts the SDK error into the error type the engine reports, and loaded
        // stays false.
        val exception = MyTargetErrorMapper.toBidMachineError(error)
        logger.e { describeLoadFailure(exception) }
        adapter.eventFlow.emitEvent(AdapterEvent.LoadFailed(exception))
    }

    /**
     * onShow is reported only as PaidRevenue; banners emit no Shown event.
     */
    override fun onShow(bannerView: MyTargetView) {
        logger.d { describeShown() }
        adapter.eventFlow.emitEvent(AdapterEvent.PaidRevenue(filledAd))
    }

    override fun onClick(bannerView: MyTargetView) {
        logger.d { describeClicked() }
        adapter.eventFlow.emitEvent(AdapterEvent.Clicked(filledAd))
    }

    public companion object {
        private fun describeLoaded(): String = "ad: event=loaded"

        private fun describeLoadFailure(exception: BidMachineError): String = "load: event=failed cause=$exception"

        private fun describeShown(): String = "ad: event=shown"

        private fun describeClicked(): String = "ad: event=clicked"
    }
}
