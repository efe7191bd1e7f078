/*
 * Base InterstitialListener whose load and shown callbacks have empty bodies. The remaining
 * callbacks delegate to InterstitialListener.DefaultImpls. InterstitialEventListener overrides
 * every callback here, so these bodies run only for subclasses that leave some of them out.
 */
package io.bidmachine.plus.mediation;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.ads.interstitial.InterstitialListener;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;

public class InterstitialListenerAdapter implements InterstitialListener {

    public void onAdLoaded(Ad ad,
                           AuctionInfo auctionInfo) {
    }

    public void onAdLoadFailed(AuctionInfo auctionInfo,
                               BidonError bidonError) {
    }

    public void onAdShown(Ad ad) {
    }

    public void onAdShowFailed(BidonError bidonError) {
        // Unlike the empty load and shown bodies above, this callback and those below run whatever
        // InterstitialListener.DefaultImpls defines, with this listener passed in.
        InterstitialListener.DefaultImpls.onAdShowFailed(this, bidonError);
    }

    public void onAdClicked(Ad ad) {
        InterstitialListener.DefaultImpls.onAdClicked(this, ad);
    }

    public void onAdExpired(Ad ad) {
        InterstitialListener.DefaultImpls.onAdExpired(this, ad);
    }

    public void onRevenuePaid(Ad ad,
                              AdValue adValue) {
        InterstitialListener.DefaultImpls.onRevenuePaid(this, ad, adValue);
    }

    public void onAdClosed(Ad ad) {
        InterstitialListener.DefaultImpls.onAdClosed(this, ad);
    }

}
