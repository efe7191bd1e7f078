/*
 * Holds one banner ad's settings (view attributes, style attribute, size, placement id and
 * integration extras) and turns a load request into a stream of ad states. State, win/loss
 * reporting and teardown come from the base controller.
 */
package io.bidmachine.plus.exchange;

import android.app.Activity;
import android.util.AttributeSet;

import io.bidmachine.plus.AdState;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.internal.extras.DefaultIntegrationAdExtras;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class BannerAdController extends BaseAdController {
    public final String placementId;
    public final DefaultIntegrationAdExtras extras;
    public final AttributeSet attributeSet;
    public final int defStyleAttr;
    public final BannerAdSize adSize;


    public BannerAdController(
            AttributeSet attributeSet,
            int defStyleAttr,
            String placement,
            BannerAdSize adSize,
            DefaultIntegrationAdExtras extras
    ) {
        this.attributeSet = attributeSet;
        this.defStyleAttr = defStyleAttr;
        this.adSize = adSize;
        this.placementId = placement;
        this.extras = extras;
    }

    @Override
    public final Flow<AdState> loadAd(Activity activity, String seatBid) {
        // callbackFlow is cold, so the producer runs and a load starts only when the returned flow
        // is collected, and again on each new collection.
        return FlowKt.callbackFlow(new BannerLoadProducer(this, activity, seatBid, null));
    }
}
