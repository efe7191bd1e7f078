/*
 * Forwards Bidon interstitial callbacks to the lifecycle channel. Ad-bearing callbacks go through
 * AdEventSender.sendEvent, each with its own event factory. Load and show failures are built
 * directly with a null AdInfo and a mapped error. Unlike the banner listener, it reports
 * onAdClosed and does not display the ad on load; showing is left to InterstitialPresenter.show.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlinx.coroutines.channels.SendChannel;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;

public final class InterstitialEventListener extends InterstitialListenerAdapter
        implements AdEventSender {

    public final String adUnitId;
    public final SendChannel<LifecycleEvent> channel;

    public InterstitialEventListener(String adUnitId,
                                     SendChannel<LifecycleEvent> channel) {
        this.adUnitId = adUnitId;
        this.channel = channel;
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
    // region InterstitialListener

    @Override
    public void onAdLoaded(Ad ad,
                           AuctionInfo auctionInfo) {
        // Loading only signals readiness; nothing is displayed here.
        sendEvent(ad, LoadedEventWrapper.INSTANCE, null);
    }

    @Override
    public void onAdLoadFailed(AuctionInfo auctionInfo,
                               BidonError bidonError) {
        // No Ad is supplied on failure, so the event carries a null AdInfo and the code chosen by
        // BidonErrorMapper.
        channel.trySend_JP2dKIU(new LifecycleEvent.LoadFailed(null, BidonErrorMapper.toBidMachineError(bidonError)));
    }

    @Override
    public void onAdShown(Ad ad) {
        sendEvent(ad, ImpressionEventWrapper.INSTANCE, null);
    }

    @Override
    public void onAdShowFailed(BidonError bidonError) {
        channel.trySend_JP2dKIU(new LifecycleEvent.ShowFailed(null, BidonErrorMapper.toBidMachineError(bidonError)));
    }

    @Override
    public void onAdClicked(Ad ad) {
        sendEvent(ad, ClickedEventFactory.INSTANCE, null);
    }

    @Override
    public void onAdExpired(Ad ad) {
        sendEvent(ad, ExpiredEventFactory.INSTANCE, null);
    }

    @Override
    public void onAdClosed(Ad ad) {
        // Closed carries the same price-derived AdInfo as the other callbacks that pass no
        // AdValue.
        sendEvent(ad, ClosedEventFactory.INSTANCE, null);
    }

    @Override
    public void onRevenuePaid(Ad ad,
                              AdValue adValue) {
        // This is the only path that uses the reported AdValue, so its precision is Exact or
        // Estimated instead of Unknown.
        sendEvent(ad, RevenuePaidEventWrapper.INSTANCE, adValue);
    }

    // endregion
}
