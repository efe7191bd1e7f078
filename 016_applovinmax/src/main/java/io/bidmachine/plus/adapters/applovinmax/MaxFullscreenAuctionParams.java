/*
 * Holds what an interstitial or rewarded MAX load needs: the host activity, the ad unit, the MAX
 * ad unit id and poll parameters that the ad objects forward as extra parameters. As in the banner
 * variant, the price is the ad unit's price floor, captured once in the constructor.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import io.bidmachine.plus.mediation.adapter.AdAuctionParams;
import io.bidmachine.plus.mediation.auction.models.AdUnit;

import java.util.Map;

public final class MaxFullscreenAuctionParams implements AdAuctionParams {
    public final Activity activity;
    public final AdUnit adUnit;
    public final String adUnitId;
    public final Map<String, String> pollParameters;
    public final Double price;

    public MaxFullscreenAuctionParams(Activity activity, AdUnit adUnit, String adUnitId,
            Map<String, String> pollParameters) {
        this.activity = activity;
        this.adUnit = adUnit;
        this.adUnitId = adUnitId;
        this.pollParameters = pollParameters;
        // A null adUnit fails here with a NullPointerException, because the floor is read
        // immediately.
        price = adUnit.getPricefloor();
    }

    @Override
    public final AdUnit getAdUnit() {
        return adUnit;
    }

    @Override
    public final Double getPrice() {
        return price;
    }

    @Override
    public final String toString() {
        // Only the ad unit id and poll parameters are printed.
        return "MaxFullscreenAuctionParams(adUnitId=" + adUnitId + ", pollParameters=" + pollParameters + ")";
    }
}
