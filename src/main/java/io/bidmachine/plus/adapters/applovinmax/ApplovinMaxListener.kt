/*
 * Turns MAX load, display, click, hide and revenue callbacks into AdapterEvents on the given ad
 * object. Load and revenue callbacks convert the MaxAd into a FilledAd and store it. Shown,
 * clicked and closed events reuse that stored FilledAd and are dropped while none exists. Errors
 * go through MaxErrorMapper before being emitted or logged.
 */
package io.bidmachine.plus.adapters.applovinmax

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.DemandId
import io.bidmachine.plus.mediation.ads.FilledAd

/**
 * Adapts Applovin MAX ad callbacks into the [AdapterAdObject] event model.
 */
open class ApplovinMaxListener internal constructor(
    internal val logger: Logger,
    internal val demandId: DemandId,
    internal val adObject: AdapterAdObject,
    internal val countryCode: String,
) : MaxAdListener, MaxAdRevenueListener {

    /**
     * Holds the most recent conversion from either onAdLoaded or onAdRevenuePaid; a later revenue
     * callback replaces the one stored on load.
     */
    internal var filledAd: FilledAd? = null

    override fun onAdLoaded(ad: MaxAd) {
        logger.d { "ad: event=loaded ad=$ad" }
        MaxAdConverter.toFilledAd(ad, demandId, countryCode).also {
            filledAd = it
            adObject.emitEvent(AdapterEvent.Fill(it))
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        val bidMachineError = MaxErrorMapper.toBidMachineError(error)
        logger.e { "load: event=failed adUnitId=$adUnitId cause=$bidMachineError diagnostics=${MaxErrorMapper.describe(error)}" }
        // A mapped error code of 103 is reported as NoFill; any other mapped code is reported as
        // LoadFailed carrying the mapped error.
        adObject.emitEvent(
            if (bidMachineError.code == 103) AdapterEvent.NoFill
            else AdapterEvent.LoadFailed(bidMachineError)
        )
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        val bidMachineError = MaxErrorMapper.toBidMachineError(error)
        logger.e { "show: event=failed adUnitId=${ad.adUnitId} cause=$bidMachineError diagnostics=${MaxErrorMapper.describe(error)}" }
        adObject.emitEvent(AdapterEvent.ShowFailed(bidMachineError))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        logger.d { "ad: event=shown" }
        // Nothing is emitted if this callback comes before any load or revenue callback, since
        // filledAd is still null.
        filledAd?.let { adObject.emitEvent(AdapterEvent.Shown(it)) }
    }

    override fun onAdClicked(ad: MaxAd) {
        logger.d { "ad: event=clicked" }
        filledAd?.let { adObject.emitEvent(AdapterEvent.Clicked(it)) }
    }

    override fun onAdHidden(ad: MaxAd) {
        logger.d { "ad: event=closed" }
        filledAd?.let { adObject.emitEvent(AdapterEvent.Closed(it)) }
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        logger.d { "ad: event=revenue_paid ad=$ad" }
        MaxAdConverter.toFilledAd(ad, demandId, countryCode).also {
            filledAd = it
            adObject.emitEvent(AdapterEvent.PaidRevenue(it))
        }
    }
}
