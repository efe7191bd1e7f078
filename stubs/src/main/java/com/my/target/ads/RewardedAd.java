// Stand-in for the myTarget SDK (com.my.target), an outside ad SDK not rebuilt here: a rewarded ad
// that loads through SlotRequest, grants its reward when shown, and lets tests click and dismiss
// the shown ad (clickShown, dismissShown) and read the last load (getLastLoaded).
package com.my.target.ads;

import android.app.Activity;
import android.content.Context;

import com.my.target.common.CustomParams;
import com.my.target.common.models.IAdLoadingError;

public final class RewardedAd {

    private static volatile RewardedAd lastLoaded;
    private static volatile RewardedAd shown;

    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private RewardedAdListener listener;
    private String bidId;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The context is ignored here, while the myTarget SDK uses it to load and show the ad.
     */
    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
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
        // This stub grants the reward the moment the ad is displayed, unlike the myTarget SDK,
        // which calls onReward only once the user has earned the reward.
        listener.onReward(new Reward("default"), this);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        if (shown == this) {
            shown = null;
        }
    }

    /** The bid id of loadFromBid, null after load(). */
    public String getBidId() {
        return bidId;
    }

    public static RewardedAd getLastLoaded() {
        return lastLoaded;
    }

    public static void clickShown() {
        RewardedAd ad = shown;
        if (ad != null && ad.listener != null) {
            ad.listener.onClick(ad);
        }
    }

    public static void dismissShown() {
        RewardedAd ad = shown;
        shown = null;
        if (ad != null && ad.listener != null) {
            ad.listener.onDismiss(ad);
        }
    }

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onFailedToShow(RewardedAd ad);
    }
}
