// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): a banner view of one ad unit; it
// never refreshes by itself, and it shows its loaded ad (displayed, revenue paid) once attached to a
// window. Loading is done by MaxAdSession.
package com.applovin.mediation.ads;

import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends View {

    private final MaxAdSession session;

    /**
     * This stub ignores the configuration; the SDK uses it to set up the banner.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, MaxAdViewConfiguration configuration) {
        super(AppLovinSdk.applicationContext());
        session = new MaxAdSession(adUnitId, format);
    }

    public void setListener(MaxAdViewAdListener listener) {
        session.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        session.setRevenueListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        session.setExtraParameter(key, value);
    }

    public void stopAutoRefresh() {
        // This stand-in loads only when asked, so there is no refresh to stop.
    }

    public void loadAd() {
        session.load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        session.show();
    }

    public void destroy() {
        session.destroy();
    }
}
