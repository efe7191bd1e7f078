/*
 * Holds the inputs for loading a MAX banner: the activity, ad unit ID, banner size, poll
 * parameters, and a price floor read from the AdUnit when the object is built.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.mediation.auction.models.AdUnit;

import java.util.Map;

public final class BannerLoadParams {

    public final Activity activity;
    public final String adUnitId;
    public final BannerAdSize bannerSize;
    public final Map pollParameters;
    public final Double priceFloor;

    public BannerLoadParams(
            Activity activity,
            AdUnit adUnit,
            String adUnitId,
            Map pollParameters,
            BannerAdSize bannerSize
    ) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.pollParameters = pollParameters;
        this.bannerSize = bannerSize;
        // Only the floor is copied out of adUnit; the AdUnit itself is not kept, and a null adUnit
        // throws here.
        this.priceFloor = adUnit.getPricefloor();
    }

    @Override
    public final String toString() {
        // Activity and priceFloor are not part of this text.
        return "BannerLoadParams(adUnitId=" + adUnitId
                + ", bannerSize=" + bannerSize
                + ", pollParameters=" + pollParameters
                + ")";
    }

}
