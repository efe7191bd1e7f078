// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): an interstitial ad of one ad unit;
// loading and showing are done by MaxAdSession.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd {

    private final MaxAdSession session;

    public MaxInterstitialAd(String adUnitId) {
        session = new MaxAdSession(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public boolean isReady() {
        return session.isReady();
    }

    public void setListener(MaxAdListener listener) {
        session.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        session.setRevenueListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        session.setExtraParameter(key, value);
    }

    public void loadAd() {
        session.load();
    }

    /**
     * This stub ignores the activity; the SDK shows the ad in it.
     */
    public void showAd(Activity activity) {
        session.show();
    }

    public void destroy() {
        session.destroy();
    }
}
