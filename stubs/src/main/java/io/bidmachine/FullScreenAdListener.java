// Stand-in for the outside io.bidmachine SDK: listener of an interstitial or rewarded ad.
package io.bidmachine;

public interface FullScreenAdListener extends AdListener {
    void onAdClosed(IAd ad, boolean finished);
}
