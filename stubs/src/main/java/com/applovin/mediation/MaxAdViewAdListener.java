// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): the banner view callbacks.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
