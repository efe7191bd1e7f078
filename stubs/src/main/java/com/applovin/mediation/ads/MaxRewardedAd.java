// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): the rewarded ad of an ad unit, one
// per ad unit id; loading and showing are done by MaxAdSession.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final MaxAdSession session;

    private MaxRewardedAd(String adUnitId) {
        session = new MaxAdSession(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public boolean isReady() {
        return session.isReady();
    }

    public void setListener(MaxRewardedAdListener listener) {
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
}
