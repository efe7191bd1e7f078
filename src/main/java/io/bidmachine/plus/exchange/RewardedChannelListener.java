/*
 * Translates rewarded-ad callbacks into LifecycleEvents on a channel, tagged with the placement.
 * Loaded, impression, click, expiry, close and reward use sendAuctionEvent, so each is dropped if
 * the ad has no auction result. Load and show failures always send, with null ad info when there
 * is no result. One impression gives an impression event followed by a revenue-paid event.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

import org.jetbrains.annotations.NotNull;

public final class RewardedChannelListener implements RewardedListener, AuctionEventSender {

    public final String placement;
    public final SendChannel<? super LifecycleEvent> channel;

    public RewardedChannelListener(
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
        // The cast assumes only RewardedAd instances report here; any other IAd type throws
        // ClassCastException.
        sendAuctionEvent((RewardedAd) iAd, LoadedEventMapper.Instance);
    }

    @Override
    public void onAdLoadFailed(@NotNull IAd iAd, @NotNull BMError bmError) {
        RewardedAd rewardedAd = (RewardedAd) iAd;
        AuctionResult auctionResult = rewardedAd.getAuctionResult();
        // Ad info is optional for failures, so a load that never produced an auction result is
        // still reported.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, this.placement) : null;
        ChannelEvents.trySend(this.channel, new LifecycleEvent.LoadFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)
        ));
    }

    @Override
    public void onAdImpression(@NotNull IAd iAd) {
        RewardedAd rewardedAd = (RewardedAd) iAd;
        sendAuctionEvent(rewardedAd, ImpressionEventMapper.INSTANCE);
        // Impression is sent before revenue paid, each only if the auction result is present when
        // it is read.
        sendAuctionEvent(rewardedAd, RevenuePaidEventMapper.INSTANCE);
    }

    @Override
    public void onAdShowFailed(@NotNull IAd iAd, @NotNull BMError bmError) {
        RewardedAd rewardedAd = (RewardedAd) iAd;
        AuctionResult auctionResult = rewardedAd.getAuctionResult();
        // Like load failures, show failures are always sent, with ad info when a result exists.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, this.placement) : null;
        ChannelEvents.trySend(this.channel, new LifecycleEvent.ShowFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)
        ));
    }

    @Override
    public void onAdClicked(@NotNull IAd iAd) {
        sendAuctionEvent((RewardedAd) iAd, ClickedEventMapper.INSTANCE);
    }

    @Override
    public void onAdExpired(@NotNull IAd iAd) {
        sendAuctionEvent((RewardedAd) iAd, ExpiredEventMapper.INSTANCE);
    }

    @Override
    public void onAdClosed(@NotNull IAd iAd, boolean b) {
        // Closed goes out only while an auction result exists.
        sendAuctionEvent((RewardedAd) iAd, ClosedEventMapper.Instance);
    }

    @Override
    public void onAdRewarded(@NotNull IAd iAd) {
        // The reward goes through dispatchRewarded, which is public, so other code can emit the
        // same event for a RewardedAd.
        dispatchRewarded((RewardedAd) iAd);
    }

    public final void dispatchRewarded(@NotNull RewardedAd rewardedAd) {
        // Builds Rewarded from the ad info with a null second argument. As with the other success
        // events, nothing is sent without an auction result.
        sendAuctionEvent(
                rewardedAd,
                adInfo -> new LifecycleEvent.Rewarded(adInfo, null)
        );
    }

}
