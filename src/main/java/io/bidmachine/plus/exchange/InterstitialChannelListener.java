/*
 * Translates interstitial callbacks into LifecycleEvents on a channel, tagged with the placement.
 * Loaded, impression, click, expiry and close use sendAuctionEvent, so each is dropped when the ad
 * has no auction result. Load and show failures always send, with null ad info if no result
 * exists. An impression sends an impression event and then a revenue-paid event.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;

public final class InterstitialChannelListener implements InterstitialListener, AuctionEventSender {

    public final String placement;
    public final SendChannel<? super LifecycleEvent> channel;

    public InterstitialChannelListener(
            @NotNull String placement,
            @NotNull SendChannel<? super LifecycleEvent> channel
    ) {
        this.placement = placement;
        this.channel = channel;
    }

    @NotNull
    @Override
    public String getPlacement() {
        return placement;
    }

    @NotNull
    @Override
    public SendChannel<? super LifecycleEvent> getChannel() {
        return channel;
    }

    @Override
    public void onAdLoaded(@NotNull IAd iAd) {
        // The cast assumes this listener is registered only on InterstitialAd instances; another
        // IAd type throws ClassCastException.
        sendAuctionEvent((InterstitialAd) iAd, LoadedLifecycleFactory.Instance);
    }

    @Override
    public void onAdLoadFailed(@NotNull IAd iAd, @NotNull BMError bmError) {
        InterstitialAd interstitialAd = (InterstitialAd) iAd;
        AuctionResult auctionResult = interstitialAd.getAuctionResult();
        // Failure events need no auction result: ad info is simply null when the request never
        // produced one.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, this.placement) : null;
        ChannelEvents.trySend(this.channel, new LifecycleEvent.LoadFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)
        ));
    }

    @Override
    public void onAdImpression(@NotNull IAd iAd) {
        InterstitialAd interstitialAd = (InterstitialAd) iAd;
        // Both events read the auction result separately; when it is present, impression is sent
        // before revenue paid.
        sendAuctionEvent(interstitialAd, ImpressionLifecycleFactory.Instance);
        sendAuctionEvent(interstitialAd, RevenuePaidLifecycleFactory.Instance);
    }

    @Override
    public void onAdShowFailed(@NotNull IAd iAd, @NotNull BMError bmError) {
        InterstitialAd interstitialAd = (InterstitialAd) iAd;
        AuctionResult auctionResult = interstitialAd.getAuctionResult();
        // Show failures follow the load-failure rule: always sent, with ad info only if a result
        // exists.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, this.placement) : null;
        ChannelEvents.trySend(this.channel, new LifecycleEvent.ShowFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)
        ));
    }

    @Override
    public void onAdClicked(@NotNull IAd iAd) {
        sendAuctionEvent((InterstitialAd) iAd, ClickedLifecycleFactory.Instance);
    }

    @Override
    public void onAdExpired(@NotNull IAd iAd) {
        // Expiry is reported only while an auction result is available.
        sendAuctionEvent((InterstitialAd) iAd, ExpiredLifecycleFactory.Instance);
    }

    @Override
    public void onAdClosed(@NotNull IAd iAd, boolean b) {
        // Closed is sent only when the ad still has an auction result.
        sendAuctionEvent((InterstitialAd) iAd, ClosedLifecycleFactory.Instance);
    }
}
