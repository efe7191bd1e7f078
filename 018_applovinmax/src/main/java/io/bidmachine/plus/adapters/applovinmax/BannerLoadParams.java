/*
 * Immutable holder for the inputs of a banner load (context, ad unit id, poll parameters, banner
 * size), set once in the constructor without checks, so any field may be null.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.content.Context;

import io.bidmachine.plus.BannerAdSize;

import java.util.Map;

public final class BannerLoadParams {
    public final Context context;
    public final String adUnitId;
    public final Map<String, String> pollParameters;
    public final BannerAdSize bannerSize;


    public BannerLoadParams(
            final Context context,
            final String adUnitId,
            final Map<String, String> pollParameters,
            final BannerAdSize bannerSize
    ) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.pollParameters = pollParameters;
        this.bannerSize = bannerSize;
    }

    @Override
    public final String toString() {
        // The context is left out, so only the id, size and poll parameters appear in logs.
        return "BannerLoadParams(adUnitId=" + this.adUnitId + ", bannerSize=" + this.bannerSize + ", pollParameters=" + this.pollParameters + ")";
    }
}
