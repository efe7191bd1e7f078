/*
 * Turns MAX SDK ad and revenue callbacks into AdapterEvents on the given AdapterAdObject.
 * onAdLoaded and onAdRevenuePaid map the MaxAd to a FilledAd and store it. The displayed, clicked
 * and hidden callbacks reuse that stored value and emit nothing while it is null. Failures pass
 * through MaxErrorMapper, are logged as errors and are emitted as LoadFailed or ShowFailed.
 * Subclasses may override the load and failure hooks or add callbacks, while the display, click,
 * hide and revenue handlers are final.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.adapter.AdapterAdObject;
import io.bidmachine.plus.mediation.adapter.AdapterEvent;
import io.bidmachine.plus.mediation.adapter.DemandId;
import io.bidmachine.plus.mediation.ads.FilledAd;

public class AdEventListener implements MaxAdListener, MaxAdRevenueListener {
    public final Logger logger;
    public final DemandId demandId;
    public final AdapterAdObject adObject;
    public final String tag;
    public final String countryCode;
    /**
     * Holds the latest FilledAd from a load or revenue callback; it stays null until one of those
     * arrives.
     */
    public FilledAd filledAd;

    public AdEventListener(Logger logger, DemandId demandId, AdapterAdObject adObject, String tag,
            String countryCode) {
        this.logger = logger;
        this.demandId = demandId;
        this.adObject = adObject;
        this.tag = tag;
        this.countryCode = countryCode;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        logger.d(tag, () -> "onAdLoaded " + maxAd + ": " + this);
        // The country code captured at construction goes into every mapping, here and in
        // onAdRevenuePaid.
        FilledAd ad = MaxAdMapper.toFilledAd(maxAd, demandId, countryCode);
        filledAd = ad;
        adObject.emitEvent(new AdapterEvent.Fill(ad));
    }

    /**
     * A load failure leaves filledAd as it was, so no new FilledAd is recorded.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        BidMachineError bidError = MaxErrorMapper.toBidMachineError(error);
        logger.e(tag, bidError);
        adObject.emitEvent(new AdapterEvent.LoadFailed(bidError));
    }

    @Override
    public final void onAdDisplayed(MaxAd maxAd) {
        logger.d(tag, () -> "onAdDisplayed: " + this);
        FilledAd ad = filledAd;
        if (ad != null) {
            adObject.emitEvent(new AdapterEvent.Shown(ad));
        }
    }

    /**
     * A display failure emits ShowFailed even when filledAd is null, unlike the events that need a
     * stored ad.
     */
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
        BidMachineError bidError = MaxErrorMapper.toBidMachineError(error);
        logger.e(tag, bidError);
        adObject.emitEvent(new AdapterEvent.ShowFailed(bidError));
    }

    @Override
    public final void onAdClicked(MaxAd maxAd) {
        logger.d(tag, () -> "onAdClicked: " + this);
        FilledAd ad = filledAd;
        if (ad != null) {
            adObject.emitEvent(new AdapterEvent.Clicked(ad));
        }
    }

    @Override
    public final void onAdHidden(MaxAd maxAd) {
        logger.d(tag, () -> "onAdHidden: " + this);
        FilledAd ad = filledAd;
        if (ad != null) {
            adObject.emitEvent(new AdapterEvent.Closed(ad));
        }
    }

    @Override
    public final void onAdRevenuePaid(MaxAd maxAd) {
        logger.d(tag, () -> "onAdRevenuePaid " + maxAd + ": " + this);
        // Revenue replaces the stored FilledAd with a fresh mapping of this MaxAd, so later Shown,
        // Clicked and Closed events carry it.
        FilledAd ad = MaxAdMapper.toFilledAd(maxAd, demandId, countryCode);
        filledAd = ad;
        adObject.emitEvent(new AdapterEvent.PaidRevenue(ad));
    }
}
