/*
 * Records a loaded banner's reported size in its shared banner context as an adaptive size, then
 * hands the load to the base adapter's handling.
 */
package io.bidmachine.plus.adapters.bidmachine;

import io.bidmachine.BannerAdSize;
import io.bidmachine.IAd;
import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerView;
import io.bidmachine.plus.mediation.stats.models.BidType;

public final class BannerSizeListener extends BidMachineAdAdapter implements BannerListener {

    public final BannerContext context;

    public BannerSizeListener(BannerContext context, BidType bidType, String adNetworkRequestId) {
        super(context.adContext, context.adParams, context, bidType, adNetworkRequestId);
        this.context = context;
    }

    @Override
    public final void onAdLoaded(IAd ad) {
        // Any loaded ad that is not a BannerView throws ClassCastException here.
        BannerView bannerView = (BannerView) ad;
        BannerAdSize adSize = bannerView.getAdSize();
        // Remember the loaded banner's size as an adaptive size, or clear it when none is reported
        context.adSizeReference.set((adSize != null) ? io.bidmachine.plus.BannerAdSize.Companion.adaptive(adSize.getWidth(), adSize.getHeight()) : null);
        // Runs after the size is stored, so base handling sees the new size or null.
        super.onAdLoaded(bannerView);
    }
}
