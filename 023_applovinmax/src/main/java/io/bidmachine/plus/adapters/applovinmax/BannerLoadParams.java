/*
 * Immutable value object that bundles the activity, ad unit id, extra parameter map and banner
 * size for one banner load.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.app.Activity;

import io.bidmachine.plus.BannerAdSize;

import java.util.Map;

public final class BannerLoadParams {

    public final Activity activity;
    public final String adUnitId;
    public final Map pollParameters;
    public final BannerAdSize bannerSize;

    /**
     * Stores each argument as given, with no null checks; the map is kept by reference, not
     * copied.
     */
    public BannerLoadParams(Activity activity, String str, Map pollParameters, BannerAdSize bannerSize) {
        this.activity = activity;
        this.adUnitId = str;
        this.pollParameters = pollParameters;
        this.bannerSize = bannerSize;
    }

    @Override
    public final String toString() {
        // The activity is left out of the text.
        return "BannerLoadParams(adUnitId=" + this.adUnitId + ", bannerSize=" + this.bannerSize + ", pollParameters=" + this.pollParameters + ")";
    }
}
