// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): the load and show work that
// MaxInterstitialAd, MaxRewardedAd and MaxAdView share. A load answers on the main looper: an ad unit id
// that is blank or starts with "fail" gets no fill (MaxError 204); any other fills at the price floor
// sent as extra parameter "jC7Fp" plus CPM_MARGIN, or at DEFAULT_CPM without a floor. clickShownAd()
// and closeShownAd() stand for the user on the ad being shown.
package com.applovin.mediation.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class MaxAdSession {

    public static final double DEFAULT_CPM = 1.0;
    public static final double CPM_MARGIN = 0.1;
    /** What a loaded ad's price adds to the floor; a test may set it below zero to bid under it. */
    public static double priceMargin = CPM_MARGIN;
    static final String NETWORK_NAME = "AppLovin";

    private static MaxAdSession shown;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private MaxAd displayedAd;
    private boolean destroyed;

    MaxAdSession(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    void load() {
        long start = System.currentTimeMillis();
        main.post(() -> {
            if (destroyed) {
                return;
            }
            long latency = System.currentTimeMillis() - start;
            MaxAdListener l = listener;
            if (adUnitId == null || adUnitId.trim().isEmpty() || adUnitId.startsWith("fail")) {
                loadedAd = null;
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, new MaxError(204, "No fill", null));
                }
                return;
            }
            // MAX prices an ad through its own auction; this stub derives it instead. With the
            // default margin, a floor of "2.0" gives CPM 2.1, which is 0.0021 revenue per
            // impression.
            loadedAd = new LoadedAd(adUnitId, format, cpm() / 1000, waterfall(latency), latency);
            if (l != null) {
                l.onAdLoaded(loadedAd);
            }
        });
    }

    private double cpm() {
        String floor = extraParameters.get("jC7Fp");
        if (floor == null) {
            return DEFAULT_CPM;
        }
        try {
            return Double.parseDouble(floor) + priceMargin;
        } catch (NumberFormatException e) {
            return DEFAULT_CPM;
        }
    }

    private MaxAdWaterfallInfo waterfall(long latency) {
        Bundle credentials = new Bundle();
        credentials.putString("placement_id", adUnitId);
        MaxNetworkResponseInfo response = new MaxNetworkResponseInfo(
                new MaxMediatedNetworkInfo(NETWORK_NAME, AppLovinSdk.VERSION, AppLovinSdk.VERSION),
                MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials, null, false, latency);
        return new MaxAdWaterfallInfo("Default Waterfall", null, latency, Collections.singletonList(response));
    }

    /**
     * Shows the loaded ad once: displayed, then revenue paid, on the main looper. Does nothing
     * without a loaded ad.
     */
    void show() {
        MaxAd ad = loadedAd;
        if (ad == null || destroyed) {
            return;
        }
        loadedAd = null;
        displayedAd = ad;
        if (format == MaxAdFormat.INTERSTITIAL || format == MaxAdFormat.REWARDED) {
            shown = this;
        }
        main.post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdDisplayed(ad);
            }
            MaxAdRevenueListener r = revenueListener;
            if (r != null) {
                r.onAdRevenuePaid(ad);
            }
        });
    }

    void destroy() {
        destroyed = true;
        loadedAd = null;
        if (shown == this) {
            shown = null;
        }
    }

    /** The user clicks the ad being shown. */
    public static void clickShownAd() {
        MaxAdSession s = shown;
        if (s != null && s.listener != null) {
            s.listener.onAdClicked(s.displayedAd);
        }
    }

    /** The user closes the ad being shown; a rewarded ad grants its reward first. */
    public static void closeShownAd() {
        MaxAdSession s = shown;
        shown = null;
        if (s == null || s.listener == null) {
            return;
        }
        // The reward is always one "reward" here; MAX grants the reward set up for the ad unit.
        if (s.listener instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) s.listener).onUserRewarded(s.displayedAd, new MaxReward("reward", 1));
        }
        s.listener.onAdHidden(s.displayedAd);
    }

    private static final class LoadedAd implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final double revenue;
        private final MaxAdWaterfallInfo waterfall;
        private final long latency;

        LoadedAd(String adUnitId, MaxAdFormat format, double revenue, MaxAdWaterfallInfo waterfall, long latency) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.revenue = revenue;
            this.waterfall = waterfall;
            this.latency = latency;
        }

        @Override public double getRevenue() { return revenue; }
        /**
         * Always "exact" in this stub; MAX can also report estimated, publisher-defined or
         * undisclosed precision.
         */
        @Override public String getRevenuePrecision() { return "exact"; }
        @Override public String getDspName() { return null; }
        @Override public String getDspId() { return null; }
        @Override public String getAdUnitId() { return adUnitId; }
        @Override public MaxAdFormat getFormat() { return format; }
        @Override public String getPlacement() { return null; }
        @Override public String getNetworkName() { return NETWORK_NAME; }
        @Override public String getNetworkPlacement() { return adUnitId; }
        @Override public String getCreativeId() { return "creative-" + adUnitId; }
        @Override public String getAdReviewCreativeId() { return null; }
        @Override public long getRequestLatencyMillis() { return latency; }
        @Override public MaxAdWaterfallInfo getWaterfall() { return waterfall; }

        @Override
        public String toString() {
            return "MaxAd(adUnitId=" + adUnitId + ", format=" + format + ", revenue=" + revenue + ")";
        }
    }
}
