/*
 * Relays interstitial callbacks onto a lifecycle event channel, tagging each event with adId.
 * Loaded, impression, click, expiry and close events go through AdEventSink.sendEvent and are
 * emitted only when the ad has an auction result. Load and show failures are always sent, with
 * null ad info when no auction result is available. Every callback casts its IAd to
 * InterstitialAd.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$LoadFailed;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$ShowFailed;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

public final class InterstitialAdEventSender implements InterstitialListener, AdEventSink {

    public final String adId;
    public final SendChannel channel;

    public InterstitialAdEventSender(String adId, SendChannel channel) {
        this.adId = adId;
        this.channel = channel;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public SendChannel getChannel() {
        return channel;
    }

    @Override
    public void onAdLoaded(IAd iAd) {
        // No event is sent if the loaded ad reports no auction result.
        sendEvent((InterstitialAd) iAd, InterstitialLoadedEvent.INSTANCE);
    }

    @Override
    public void onAdLoadFailed(IAd iAd, BMError bmError) {

        InterstitialAd interstitialAd = (InterstitialAd) iAd;
        AuctionResult auctionResult = interstitialAd.getAuctionResult();
        // Failures are reported even with no auction result, so ad info may be null here.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, adId) : null;
        channel.trySend_JP2dKIU(new LifecycleEvent$LoadFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onAdImpression(IAd iAd) {

        InterstitialAd interstitialAd = (InterstitialAd) iAd;
        // An impression emits the impression event first, then the tracker event, each built from
        // the same auction result.
        sendEvent(interstitialAd, InterstitialImpressionEvent.INSTANCE);
        sendEvent(interstitialAd, InterstitialImpressionTracker.INSTANCE);
    }

    @Override
    public void onAdShowFailed(IAd iAd, BMError bmError) {

        InterstitialAd interstitialAd = (InterstitialAd) iAd;
        AuctionResult auctionResult = interstitialAd.getAuctionResult();
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, adId) : null;
        channel.trySend_JP2dKIU(new LifecycleEvent$ShowFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onAdClicked(IAd iAd) {
        sendEvent((InterstitialAd) iAd, InterstitialClickedEvent.INSTANCE);
    }

    @Override
    public void onAdExpired(IAd iAd) {
        sendEvent((InterstitialAd) iAd, InterstitialExpiredEvent.INSTANCE);
    }

    @Override
    public void onAdClosed(IAd iAd, boolean b) {
        // The boolean argument is not used; any close produces the same closed event.
        sendEvent((InterstitialAd) iAd, InterstitialClosedEvent.INSTANCE);
    }
}
