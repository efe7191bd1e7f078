/*
 * Carries the inputs a MAX banner load needs as immutable fields: the ad unit, its MAX ad unit id,
 * extra poll parameters, the banner size and the host activity. The price is read once from the ad
 * unit's price floor in the constructor, and getPrice returns that stored value.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.mediation.adapter.AdAuctionParams;
import io.bidmachine.plus.mediation.auction.models.AdUnit;

import java.util.Map;

public final class MaxBannerAuctionParams implements AdAuctionParams {
    public final AdUnit adUnit;
    public final String adUnitId;
    public final Map<String, String> pollParameters;
    public final BannerAdSize bannerSize;
    public final Activity activity;
    public final Double price;

    public MaxBannerAuctionParams(AdUnit adUnit, String adUnitId, Map<String, String> pollParameters,
            BannerAdSize bannerSize, Activity activity) {
        this.adUnit = adUnit;
        this.adUnitId = adUnitId;
        this.pollParameters = pollParameters;
        this.bannerSize = bannerSize;
        this.activity = activity;
        // Reading the floor dereferences adUnit, so a null adUnit throws a NullPointerException
        // here at construction rather than later.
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
        // The activity and price are left out of the text, so two params that differ only in those
        // print the same.
        return "MaxBannerAuctionParams(adUnitId=" + adUnitId + ", bannerSize=" + bannerSize + ", " +
                "pollParameters=" + pollParameters + ")";
    }
}
