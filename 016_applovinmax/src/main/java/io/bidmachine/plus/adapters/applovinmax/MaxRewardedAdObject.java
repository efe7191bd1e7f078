/*
 * Runs a MAX rewarded ad through load, show and teardown, in the same way as the interstitial
 * object. load obtains the MaxRewardedAd for the ad unit id, attaches a RewardedAdEventListener
 * that also emits reward events, forwards the poll parameters and starts loading. show plays the
 * ad when the SDK reports it ready, or emits ShowFailed with code 104. All events reach the
 * injected eventFlow. The rewardedAd field is null before load and after destroy, and getCanShow
 * and show both depend on it.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;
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

public final class MaxRewardedAdObject implements AdapterAdObject.Rewarded, AdapterEventFlow {
    private static final String TAG = "ApplovinMaxRewarded";

    public final AdapterEventFlow eventFlow;
    public final Logger logger;
    public final DemandId demandId;
    /**
     * Set by startLoad and cleared by destroy.
     */
    public MaxRewardedAd rewardedAd;

    public MaxRewardedAdObject(Logger logger, DemandId demandId, AdapterEventFlow eventFlow) {
        this.eventFlow = eventFlow;
        this.logger = logger;
        this.demandId = demandId;
    }

    @Override
    public final boolean getCanShow() {
        MaxRewardedAd rewardedAd = this.rewardedAd;
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public final Object getAuctionParam_IoAF18A(AdAuctionParamSource auctionParamSource) {
        // Shares the fullscreen params factory with the interstitial, so load receives a
        // MaxFullscreenAuctionParams.
        return MaxAuctionParamsFactory.fullscreenAuctionParams(auctionParamSource);
    }

    @Override
    public final void load(AdAuctionParams auctionParams) {
        // Passing params of another type throws ClassCastException.
        startLoad((MaxFullscreenAuctionParams) auctionParams);
    }

    public final void startLoad(MaxFullscreenAuctionParams auctionParams) {
        logger.d(TAG, () -> "Starting with " + auctionParams + ": " + this);
        // The listener takes its logger and demand id from this object. The country code comes
        // from the SDK configuration for the auction's activity.
        RewardedAdEventListener listener = new RewardedAdEventListener(
                this,
                AppLovinSdk.getInstance(auctionParams.activity).getConfiguration().getCountryCode()
        );
        // The ad is obtained from the SDK's getInstance factory for the ad unit id, not built with
        // a constructor as the interstitial is.
        MaxRewardedAd ad = MaxRewardedAd.getInstance(auctionParams.adUnitId);
        rewardedAd = ad;
        ad.setListener(listener);
        ad.setRevenueListener(listener);
        // Poll parameters are set as extra parameters before loadAd, so they apply to this load.
        for (Map.Entry<String, String> entry : auctionParams.pollParameters.entrySet()) {
            ad.setExtraParameter(entry.getKey(), entry.getValue());
        }
        ad.loadAd();
    }

    /**
     * Shows only when the SDK reports ready; otherwise it emits ShowFailed with code 104 and makes
     * no SDK call.
     */
    @Override
    public final void show(Activity activity) {
        logger.d(TAG, () -> "Starting show: " + this);
        MaxRewardedAd rewardedAd = this.rewardedAd;
        if (rewardedAd != null && rewardedAd.isReady()) {
            MaxRewardedAd current = this.rewardedAd;
            if (current != null) {
                current.showAd(activity);
            }
        } else {
            eventFlow.emitEvent(new AdapterEvent.ShowFailed(new BidMachineError(104, null, null)));
        }
    }

    /**
     * Win and loss notices are ignored here.
     */
    @Override
    public final void notifyWin() {}

    @Override
    public final void notifyLoss(double price, String demandId) {}

    /**
     * Detaches both listeners instead of calling destroy on the SDK ad, so later SDK callbacks no
     * longer reach this object. Clearing the field makes getCanShow false.
     */
    @Override
    public final void destroy() {
        logger.d(TAG, () -> "destroy " + this);
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
        }
        if (rewardedAd != null) {
            rewardedAd.setRevenueListener(null);
        }
        rewardedAd = null;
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
