/*
 * Adapts banner-view callbacks for an ApplovinMaxBanner. Before delegating to the base listener, a
 * load success sets the banner's ready-to-show flag, and a load or display failure clears it, so
 * the flag follows the latest SDK result. Expand and collapse callbacks are only logged and emit
 * no events.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public final class BannerAdEventListener extends AdEventListener implements MaxAdViewAdListener {
    public final ApplovinMaxBanner banner;

    public BannerAdEventListener(ApplovinMaxBanner banner, String countryCode) {
        // The banner supplies the logger and demand id and also receives the base-class events as
        // the adObject.
        super(banner.getTagLogger$sdk_release(), banner.getDemandId$sdk_release(), banner, "ApplovinMaxBanner", countryCode);
        this.banner = banner;
    }

    @Override
    public final void onAdLoaded(MaxAd ad) {
        // Set before the base class emits Fill, so the flag is already true when that event is
        // sent.
        banner.getReadyToShow$sdk_release().set(true);
        super.onAdLoaded(ad);
    }

    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError error) {
        // Cleared before LoadFailed is emitted.
        banner.getReadyToShow$sdk_release().set(false);
        super.onAdLoadFailed(adUnitId, error);
    }

    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
        banner.getReadyToShow$sdk_release().set(false);
        super.onAdDisplayFailed(ad, error);
    }

    @Override
    public final void onAdExpanded(MaxAd ad) {
        banner.getTagLogger$sdk_release().d("ApplovinMaxBanner", () -> "onAdExpanded: " + this);
    }

    @Override
    public final void onAdCollapsed(MaxAd ad) {
        banner.getTagLogger$sdk_release().d("ApplovinMaxBanner", () -> "onAdCollapsed: " + this);
    }
}
