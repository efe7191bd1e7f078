// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getRevenuePrecision();

    String getDspName();

    String getDspId();

    String getAdUnitId();

    MaxAdFormat getFormat();

    String getPlacement();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    long getRequestLatencyMillis();

    MaxAdWaterfallInfo getWaterfall();
}
