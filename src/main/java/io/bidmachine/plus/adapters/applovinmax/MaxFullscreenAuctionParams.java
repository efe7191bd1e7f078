/*
 * Holds the inputs of a fullscreen MAX auction: the activity, the ad unit, its MAX ad unit id and
 * the poll parameters. Unlike the banner variant it carries no size. The price is the ad unit's
 * price floor, fixed at construction.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import io.bidmachine.plus.mediation.adapter.AdAuctionParams;
import io.bidmachine.plus.mediation.auction.models.AdUnit;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public final class MaxFullscreenAuctionParams implements AdAuctionParams {

    public final Activity activity;
    public final AdUnit adUnit;
    public final String adUnitId;
    public final Map<String, String> pollParameters;
    public final Double price;

    public MaxFullscreenAuctionParams(Activity activity, AdUnit adUnit, String adUnitId, Map<String, String> pollParameters) {
        this.activity = activity;
        this.adUnit = adUnit;
        this.adUnitId = adUnitId;
        this.pollParameters = pollParameters;
        // Throws a NullPointerException if adUnit is null; a null floor gives a null price.
        this.price = adUnit.getPricefloor();
    }

    @Override
    public AdUnit getAdUnit() {
        return adUnit;
    }

    @Override
    public Double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // Only the MAX id and poll parameters are printed.
        return "MaxFullscreenAuctionParams(" +
                "adUnitId=" + this.adUnitId + ", " +
                "pollParameters=" + this.pollParameters +
                ")";
    }

}
