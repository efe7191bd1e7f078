// Stand-in for the outside io.bidmachine SDK: an interstitial ad.
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.FullScreenAd;

public final class InterstitialAd extends FullScreenAd {
    public InterstitialAd(Context context) {
        super(context);
    }

    public InterstitialAd setListener(InterstitialListener listener) {
        super.setListener(listener);
        return this;
    }
}
