/*
 * Receives Bidon banner callbacks and forwards each one as a LifecycleEvent on the shared channel.
 * Callbacks that carry an Ad go through AdEventSender.sendEvent; error callbacks build LoadFailed
 * or ShowFailed events directly. The listener also keeps the BannerView it was created with, so
 * that a successful load displays the banner at once.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlinx.coroutines.channels.SendChannel;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.ads.banner.BannerView;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;

public final class BannerEventListener extends BannerListenerAdapter
        implements AdEventSender {

    public final String adUnitId;
    public final SendChannel<LifecycleEvent> channel;
    /**
     * The view this listener reports for; onAdLoaded uses it to display the banner.
     */
    public final BannerView bannerView;

    public BannerEventListener(String adUnitId,
                               SendChannel<LifecycleEvent> channel,
                               BannerView bannerView) {
        this.adUnitId = adUnitId;
        this.channel = channel;
        this.bannerView = bannerView;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public SendChannel<LifecycleEvent> getChannel() {
        return channel;
    }


    // =========================================================================
    // region BannerListener

    @Override
    public void onAdLoaded(Ad ad,
                           AuctionInfo auctionInfo) {
        // showAd is requested before Loaded is sent, so when consumers see Loaded the banner has
        // already been asked to display.
        bannerView.showAd();
        sendEvent(ad, LoadedEventFactory.INSTANCE, null);
    }

    @Override
    public void onAdLoadFailed(AuctionInfo auctionInfo,
                               BidonError bidonError) {
        // No Ad exists on a load failure, so the event carries a null AdInfo and an error code
        // mapped by BidonErrorMapper.
        channel.trySend_JP2dKIU(new LifecycleEvent.LoadFailed(null, BidonErrorMapper.toBidMachineError(bidonError)));
    }

    @Override
    public void onAdShown(Ad ad) {
        sendEvent(ad, ImpressionEventFactory.INSTANCE, null);
    }

    @Override
    public void onAdShowFailed(BidonError bidonError) {
        channel.trySend_JP2dKIU(new LifecycleEvent.ShowFailed(null, BidonErrorMapper.toBidMachineError(bidonError)));
    }

    @Override
    public void onAdClicked(Ad ad) {
        sendEvent(ad, ClickedEventFactory2.INSTANCE, null);
    }

    @Override
    public void onAdExpired(Ad ad) {
        sendEvent(ad, ExpiredEventFactory2.INSTANCE, null);
    }

    @Override
    public void onRevenuePaid(Ad ad,
                              AdValue adValue) {
        // This is the only callback here that passes an AdValue, so its revenue uses the reported
        // value and precision instead of price divided by 1000.
        sendEvent(ad, RevenuePaidEventFactory.INSTANCE, adValue);
    }

    // endregion
}
