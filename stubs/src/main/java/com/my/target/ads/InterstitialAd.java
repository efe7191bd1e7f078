// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: an
// interstitial ad that loads through SlotRequest, displays when shown, and lets tests click and
// dismiss the shown ad (clickShown, dismissShown) and read the last load (getLastLoaded).
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;

import com.my.target.common.CustomParams;
import com.my.target.common.models.IAdLoadingError;

public final class InterstitialAd {

    private static volatile InterstitialAd lastLoaded;
    private static volatile InterstitialAd shown;

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private InterstitialAdListener2 listener;
    private InterstitialAdBannerListener bannerListener;
    private String bidId;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    public void setBannerListener(InterstitialAdBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void load() {
        loadFromBid(null);
    }

    public void loadFromBid(String bidId) {
        this.bidId = bidId;
        lastLoaded = this;
        SlotRequest.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            IAdLoadingError error = SlotRequest.check(slotId, bidId);
            loaded = error == null;
            if (loaded) {
                listener.onLoad(this);
            } else {
                listener.onNoAd(error, this);
            }
        });
    }

    public void show(Activity activity) {
        if (destroyed || listener == null) {
            return;
        }
        if (!loaded) {
            listener.onFailedToShow(this);
            return;
        }
        loaded = false;
        shown = this;
        listener.onDisplay(this);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        bannerListener = null;
        if (shown == this) {
            shown = null;
        }
    }

    /** The bid id of loadFromBid, null after load(). */
    public String getBidId() {
        return bidId;
    }

    public static InterstitialAd getLastLoaded() {
        return lastLoaded;
    }

    public static void clickShown() {
        InterstitialAd ad = shown;
        if (ad != null && ad.bannerListener != null) {
            ad.bannerListener.onClick(ad, new BannerInfo());
        }
    }

    public static void dismissShown() {
        InterstitialAd ad = shown;
        shown = null;
        if (ad != null && ad.listener != null) {
            ad.listener.onClose(ad);
        }
    }

    /** Load and display callbacks; each does nothing unless overridden. */
    public static class InterstitialAdListener2 {
        public void onLoad(InterstitialAd ad) {
        }

        public void onNoAd(IAdLoadingError error, InterstitialAd ad) {
        }

        public void onDisplay(InterstitialAd ad) {
        }

        public void onFailedToShow(InterstitialAd ad) {
        }

        public void onClose(InterstitialAd ad) {
        }
    }

    /** Clicks on the shown ad's banner. */
    public static class InterstitialAdBannerListener {
        public void onClick(InterstitialAd ad, BannerInfo info) {
        }
    }

    /** What was clicked; this stand-in carries nothing. */
    public static final class BannerInfo {
    }
}
