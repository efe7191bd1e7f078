/*
 * Holds the inputs of a MAX banner auction: the activity, the ad unit and its MAX id, the banner
 * size and the poll parameters. getAdUnit and getPrice satisfy the AdAuctionParams contract. The
 * price is the ad unit's price floor, read once at construction.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.mediation.adapter.AdAuctionParams;
import io.bidmachine.plus.mediation.auction.models.AdUnit;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public final class MaxBannerAuctionParams implements AdAuctionParams {

    public final Activity activity;
    public final AdUnit adUnit;
    public final String adUnitId;
    public final BannerAdSize bannerSize;
    public final Map<String, String> pollParameters;
    public final Double price;

    public MaxBannerAuctionParams(AdUnit adUnit, String adUnitId, Map<String, String> pollParameters, BannerAdSize adSize, Activity activity) {
        this.adUnit = adUnit;
        this.adUnitId = adUnitId;
        this.pollParameters = pollParameters;
        this.bannerSize = adSize;
        this.activity = activity;
        // adUnit must be non-null, since the floor is read from it here; a null floor gives a null
        // price.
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
        // The activity, ad unit and price are left out of the text; only the MAX id, size and poll
        // parameters are printed.
        return "MaxBannerAuctionParams(" +
                "adUnitId=" + this.adUnitId + ", " +
                "bannerSize=" + this.bannerSize + ", " +
                "pollParameters=" + this.pollParameters +
                ")";
    }

}
