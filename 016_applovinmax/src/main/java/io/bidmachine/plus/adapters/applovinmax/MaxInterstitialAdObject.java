/*
 * Drives one MAX interstitial through the mediation lifecycle. load builds a MaxInterstitialAd for
 * the auction's ad unit id, attaches an AdEventListener that turns SDK callbacks into
 * AdapterEvents, and starts loading. show displays the ad once the SDK reports it ready, and
 * destroy releases it. Events from the listener and from failed shows all reach the injected
 * eventFlow, which this object also exposes by delegation. The interstitialAd field is null before
 * load and after destroy, so load must come before show.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import io.bidmachine.plus.BidMachineError;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.adapter.AdAuctionParamSource;
import io.bidmachine.plus.mediation.adapter.AdAuctionParams;
import io.bidmachine.plus.mediation.adapter.AdapterAdObject;
import io.bidmachine.plus.mediation.adapter.AdapterEvent;
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow;
import io.bidmachine.plus.mediation.adapter.DemandId;

import java.util.Map;

import kotlinx.coroutines.flow.SharedFlow;

public final class MaxInterstitialAdObject implements AdapterAdObject.Interstitial, AdapterEventFlow {
    private static final String TAG = "ApplovinMaxInterstitial";

    public final AdapterEventFlow eventFlow;
    public final Logger logger;
    public final DemandId demandId;
    /**
     * Replaced on each startLoad and cleared by destroy; getCanShow and show read it.
     */
    public MaxInterstitialAd interstitialAd;

    public MaxInterstitialAdObject(Logger logger, DemandId demandId, AdapterEventFlow eventFlow) {
        this.eventFlow = eventFlow;
        this.logger = logger;
        this.demandId = demandId;
    }

    @Override
    public final boolean getCanShow() {
        MaxInterstitialAd interstitialAd = this.interstitialAd;
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public final Object getAuctionParam_IoAF18A(AdAuctionParamSource auctionParamSource) {
        // Uses the same factory as the rewarded object, so load receives a
        // MaxFullscreenAuctionParams.
        return MaxAuctionParamsFactory.fullscreenAuctionParams(auctionParamSource);
    }

    @Override
    public final void load(AdAuctionParams auctionParams) {
        // A params object of any other type makes this cast throw ClassCastException.
        startLoad((MaxFullscreenAuctionParams) auctionParams);
    }

    public final void startLoad(MaxFullscreenAuctionParams auctionParams) {
        logger.d(TAG, () -> "Starting with " + auctionParams + ": " + this);
        // The listener reports back to this object as its adObject. It carries the country code
        // from the SDK configuration for the auction's activity, and that code goes into every
        // FilledAd it maps.
        AdEventListener listener = new AdEventListener(
                logger,
                demandId,
                this,
                TAG,
                AppLovinSdk.getInstance(auctionParams.activity).getConfiguration().getCountryCode()
        );
        MaxInterstitialAd ad = new MaxInterstitialAd(auctionParams.adUnitId);
        // Stored before loadAd so that getCanShow, show and destroy act on this new ad.
        interstitialAd = ad;
        ad.setListener(listener);
        ad.setRevenueListener(listener);
        // Each poll parameter becomes a MAX extra parameter before the load starts; an empty map
        // adds none.
        for (Map.Entry<String, String> entry : auctionParams.pollParameters.entrySet()) {
            ad.setExtraParameter(entry.getKey(), entry.getValue());
        }
        // From here, results arrive only through the listener as Fill or LoadFailed events.
        ad.loadAd();
    }

    /**
     * When nothing is loaded or the SDK is not ready, no SDK call is made and a ShowFailed event
     * with code 104 is emitted.
     */
    @Override
    public final void show(Activity activity) {
        logger.d(TAG, () -> "Starting show: " + this);
        MaxInterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null && interstitialAd.isReady()) {
            MaxInterstitialAd current = this.interstitialAd;
            if (current != null) {
                current.showAd(activity);
            }
        } else {
            eventFlow.emitEvent(
                    new AdapterEvent.ShowFailed(
                            new BidMachineError(104, null, null)
                    )
            );
        }
    }

    /**
     * Win and loss notices are ignored for this network.
     */
    @Override
    public final void notifyWin() {}

    @Override
    public final void notifyLoss(double price, String demandId) {}

    /**
     * Destroys the SDK ad and clears the field, so afterwards getCanShow returns false and show
     * emits ShowFailed.
     */
    @Override
    public final void destroy() {
        logger.d(TAG, () -> "destroy " + this);
        MaxInterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        this.interstitialAd = null;
    }

    @Override
    public final void emitEvent(AdapterEvent event) {
        eventFlow.emitEvent(event);
    }

    @Override
    public final SharedFlow getAdEvent() {
        return eventFlow.getAdEvent();
    }
}
