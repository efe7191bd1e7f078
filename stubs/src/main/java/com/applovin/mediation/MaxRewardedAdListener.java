// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): the rewarded ad callbacks.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
