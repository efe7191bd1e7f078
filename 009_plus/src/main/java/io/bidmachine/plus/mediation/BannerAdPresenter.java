/*
 * Holds the settings for one banner and runs its load as a cold flow of AdState, built by
 * callbackFlow over a BannerLoadProducer. The loaded BannerView sits in the inherited adObject.
 * destroy, notifyWin and notifyLoss read that field, and destroy ends by setting the shared state
 * controller to Destroyed.
 */
package io.bidmachine.plus.mediation;

import android.content.Context;
import android.util.AttributeSet;

import io.bidmachine.plus.AdExtras;
import io.bidmachine.plus.AdState;
import io.bidmachine.plus.BannerAdSize;
import io.bidmachine.plus.internal.extras.ObservableAdExtras;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.bidon.sdk.ads.banner.BannerView;

public final class BannerAdPresenter extends AdPresenterBase {

    public final AttributeSet attributes;

    public final int defStyleAttr;

    public final String tag;

    public final BannerAdSize adSize;

    public final ObservableAdExtras observableExtras;

    public final AdExtras extras;

    public BannerAdPresenter(
            AttributeSet attributes,
            int defStyleAttr,
            String tag,
            BannerAdSize adSize,
            ObservableAdExtras observableExtras,
            AdExtras extras
    ) {
        this.attributes = attributes;
        this.defStyleAttr = defStyleAttr;
        this.tag = tag;
        this.adSize = adSize;
        this.observableExtras = observableExtras;
        this.extras = extras;
    }

    @Override
    public final Flow<AdState> createFlow(
            Context applicationContext,
            String tag
    ) {
        // Takes the application context from the passed context. When that call returns null, the
        // passed context is used unchanged.
        Context context = applicationContext.getApplicationContext();
        if (context == null) {
            context = applicationContext;
        }
        // The producer gets this method's tag argument, not the tag field set in the constructor.
        return FlowKt.callbackFlow(
                new BannerLoadProducer(
                        this,
                        context,
                        tag,
                        null
                )
        );
    }

    @Override
    public final void destroy() {
        BannerView bannerView;
        // adObject is cast to BannerView, so any other object stored there would throw
        // ClassCastException. A null adObject skips the call.
        if ((bannerView = (BannerView)adObject) != null) {
            bannerView.destroyAd();
        }
        // Cleared even when no view was loaded, so later win or loss notices do nothing.
        adObject = null;
        stateController.set(AdState.Destroyed.INSTANCE);
    }

    @Override
    public final void notifyWin() {
        BannerView bannerView;
        if ((bannerView = (BannerView)adObject) != null) {
            bannerView.notifyWin();
        }
    }

    @Override
    public final void notifyLoss(double bidPriceUsd, String adapterNameThatWin) {
        BannerView bannerView;
        // Skipped when the winning adapter name is null. Bidon's notifyLoss takes the name first
        // and the price second, the reverse of this method's order.
        if (adapterNameThatWin != null && (bannerView = (BannerView)adObject) != null) {
            bannerView.notifyLoss(adapterNameThatWin, bidPriceUsd);
        }
    }
}
