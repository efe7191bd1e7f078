/*
 * Implements each BannerListener callback declared here with an empty body, so subclasses such as
 * BannerEventListener override only the callbacks they need. Any callback they leave out is
 * ignored.
 */
package io.bidmachine.plus.mediation;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.ads.banner.BannerListener;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;

public class BannerListenerAdapter implements BannerListener {

    public void onAdLoaded(Ad ad,
                           AuctionInfo auctionInfo) {
    }

    public void onAdLoadFailed(AuctionInfo auctionInfo,
                               BidonError bidonError) {
    }

    public void onAdShown(Ad ad) {
    }

    public void onAdShowFailed(BidonError bidonError) {
    }

    public void onAdClicked(Ad ad) {
    }

    public void onAdExpired(Ad ad) {
    }

    public void onRevenuePaid(Ad ad,
                              AdValue adValue) {
    }

}
