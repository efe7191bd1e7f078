/*
 * Rewarded listener whose load and first-show callbacks do nothing. Its remaining callbacks fall
 * back to the interface's own default bodies through DefaultImpls. The class is not final, so a
 * subclass can override only the events it needs.
 */
package io.bidmachine.plus.mediation;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.ads.rewarded.Reward;
import org.bidon.sdk.ads.rewarded.RewardedListener;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;

public class EmptyRewardedListener implements RewardedListener {

    @Override
    public void onAdLoaded(Ad ad, AuctionInfo auctionInfo) {
    }

    @Override
    public void onAdLoadFailed(AuctionInfo auctionInfo, BidonError cause) {
    }

    @Override
    public void onAdShown(Ad ad) {
    }

    /**
     * From here on each callback calls RewardedListener.DefaultImpls, so its behaviour follows
     * whatever defaults the interface defines.
     */
    @Override
    public void onAdShowFailed(BidonError cause) {
        RewardedListener.DefaultImpls.onAdShowFailed(this, cause);
    }

    @Override
    public void onAdClicked(Ad ad) {
        RewardedListener.DefaultImpls.onAdClicked(this, ad);
    }

    @Override
    public void onAdExpired(Ad ad) {
        RewardedListener.DefaultImpls.onAdExpired(this, ad);
    }

    @Override
    public void onRevenuePaid(Ad ad, AdValue adValue) {
        RewardedListener.DefaultImpls.onRevenuePaid(this, ad, adValue);
    }

    @Override
    public void onAdClosed(Ad ad) {
        RewardedListener.DefaultImpls.onAdClosed(this, ad);
    }

    @Override
    public void onUserRewarded(Ad ad, Reward reward) {
        RewardedListener.DefaultImpls.onUserRewarded(this, ad, reward);
    }
}
