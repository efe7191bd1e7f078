/*
 * Translates banner view callbacks into LifecycleEvents on a channel. Loaded, impression, click
 * and expiry go through sendAuctionEvent and are dropped when the banner has no auction result.
 * The two failure callbacks always send, with null ad info when no result exists. One impression
 * yields two events: impression first, then revenue paid.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerView;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;

public final class BannerChannelListener implements BannerListener, AuctionEventSender {

    public final String placement;
    public final SendChannel<? super LifecycleEvent> channel;

    public BannerChannelListener(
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
        // The cast assumes this listener is attached only to BannerView instances; any other IAd
        // type throws here.
        sendAuctionEvent((BannerView) iAd, LoadedEventFactory.Instance);
    }

    @Override
    public void onAdLoadFailed(@NotNull IAd iAd, @NotNull BMError bmError) {
        BannerView bannerView = (BannerView) iAd;
        AuctionResult auctionResult = bannerView.getAuctionResult();
        // A failure must reach the channel even before an auction result exists, so ad info may be
        // null here, unlike in sendAuctionEvent.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, this.placement) : null;
        ChannelEvents.trySend(this.channel, new LifecycleEvent.LoadFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)
        ));
    }

    @Override
    public void onAdImpression(@NotNull IAd iAd) {
        BannerView bannerView = (BannerView) iAd;
        // Each call reads the auction result again. When a result is present, both events are sent
        // in this order.
        sendAuctionEvent(bannerView, ImpressionEventFactory.INSTANCE);
        sendAuctionEvent(bannerView, RevenuePaidEventFactory.Instance);
    }

    @Override
    public void onAdShowFailed(@NotNull IAd iAd, @NotNull BMError bmError) {
        BannerView bannerView = (BannerView) iAd;
        AuctionResult auctionResult = bannerView.getAuctionResult();
        // Same rule as a load failure: the ShowFailed event is always sent, with ad info only when
        // a result is available.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, this.placement) : null;
        ChannelEvents.trySend(this.channel, new LifecycleEvent.ShowFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)
        ));
    }

    @Override
    public void onAdClicked(@NotNull IAd iAd) {
        sendAuctionEvent((BannerView) iAd, ClickedEventFactory.INSTANCE);
    }

    @Override
    public void onAdExpired(@NotNull IAd iAd) {
        // Expiry is reported only when the banner still has an auction result.
        sendAuctionEvent((BannerView) iAd, ExpiredEventFactory.INSTANCE);
    }
}
