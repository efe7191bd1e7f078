/*
 * Relays banner view callbacks onto a lifecycle event channel, tagging each event with adId. Most
 * callbacks go through the sendEvent default of AdEventSink, which builds the event from the
 * banner's auction result and sends nothing when that result is absent. Load and show failures
 * instead send directly, so they are reported even with no auction result, passing null ad info.
 * Each callback casts its IAd to BannerView, so a non-banner ad would throw ClassCastException.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerView;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$LoadFailed;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$ShowFailed;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

public final class BannerAdEventSender implements BannerListener, AdEventSink {

    public final String adId;
    public final SendChannel channel;

    public BannerAdEventSender(String adId, SendChannel channel) {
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
        sendEvent((BannerView) iAd, BannerLoadedEvent.INSTANCE);
    }

    @Override
    public void onAdLoadFailed(IAd iAd, BMError bmError) {

        BannerView bannerView = (BannerView) iAd;
        AuctionResult auctionResult = bannerView.getAuctionResult();
        // Ad info is null when the failure happened before any auction result existed; the error
        // is still sent.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, adId) : null;
        channel.trySend_JP2dKIU(new LifecycleEvent$LoadFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onAdImpression(IAd iAd) {

        BannerView bannerView = (BannerView) iAd;
        // Two events per impression, in this order: the impression event and then the tracker one,
        // both skipped if there is no auction result.
        sendEvent(bannerView, ImpressionEventFactory.INSTANCE);
        sendEvent(bannerView, BannerImpressionTracker.INSTANCE);
    }

    @Override
    public void onAdShowFailed(IAd iAd, BMError bmError) {

        BannerView bannerView = (BannerView) iAd;
        AuctionResult auctionResult = bannerView.getAuctionResult();
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, adId) : null;
        channel.trySend_JP2dKIU(new LifecycleEvent$ShowFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onAdClicked(IAd iAd) {
        sendEvent((BannerView) iAd, ClickedEventFactory.INSTANCE);
    }

    @Override
    public void onAdExpired(IAd iAd) {
        sendEvent((BannerView) iAd, ExpiredEventFactory.INSTANCE);
    }
}
