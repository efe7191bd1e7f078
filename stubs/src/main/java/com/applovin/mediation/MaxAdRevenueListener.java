// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): the revenue callback.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
