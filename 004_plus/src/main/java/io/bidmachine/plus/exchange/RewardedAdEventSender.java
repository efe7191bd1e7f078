/*
 * Relays rewarded-ad callbacks onto a lifecycle event channel for one adId. Events that need ad
 * info, including the reward itself, are built through AdEventSink.sendEvent and are not sent when
 * the ad has no auction result. Load and show failures bypass that check and send null ad info
 * instead. onAdRewarded routes through dispatchRewarded, which uses rewardedEvent as the event
 * factory.
 */
package io.bidmachine.plus.exchange;

import io.bidmachine.IAd;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$LoadFailed;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$Rewarded;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent$ShowFailed;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.utils.BMError;

import kotlinx.coroutines.channels.SendChannel;

public final class RewardedAdEventSender implements RewardedListener, AdEventSink {

    public final String adId;
    public final SendChannel channel;

    public RewardedAdEventSender(String adId, SendChannel channel) {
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

    /**
     * Public entry for the reward event; the lambda receives the AdInfo that sendEvent builds from
     * the auction result and wraps it via rewardedEvent.
     */
    public void dispatchRewarded(RewardedAd rewardedAd) {
        sendEvent(rewardedAd, adInfo -> rewardedEvent((AdInfo) adInfo));
    }

    @Override
    public void onAdLoaded(IAd iAd) {
        sendEvent((RewardedAd) iAd, RewardedLoadedEvent.INSTANCE);
    }

    @Override
    public void onAdLoadFailed(IAd iAd, BMError bmError) {

        RewardedAd rewardedAd = (RewardedAd) iAd;
        AuctionResult auctionResult = rewardedAd.getAuctionResult();
        // Ad info is null if the failure arrives before an auction result exists.
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, adId) : null;
        channel.trySend_JP2dKIU(new LifecycleEvent$LoadFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onAdImpression(IAd iAd) {

        RewardedAd rewardedAd = (RewardedAd) iAd;
        // The impression event is queued before the tracker event, both from one auction result.
        sendEvent(rewardedAd, RewardedImpressionEvent.INSTANCE);
        sendEvent(rewardedAd, RewardedImpressionTracker.INSTANCE);
    }

    @Override
    public void onAdShowFailed(IAd iAd, BMError bmError) {

        RewardedAd rewardedAd = (RewardedAd) iAd;
        AuctionResult auctionResult = rewardedAd.getAuctionResult();
        AdInfo adInfo = auctionResult != null ? AdInfoMapper.toAdInfo(auctionResult, adId) : null;
        channel.trySend_JP2dKIU(new LifecycleEvent$ShowFailed(
                adInfo,
                BidMachineErrorMapper.toBidMachineError(bmError)));
    }

    @Override
    public void onAdClicked(IAd iAd) {
        sendEvent((RewardedAd) iAd, RewardedClickedEvent.INSTANCE);
    }

    @Override
    public void onAdExpired(IAd iAd) {
        sendEvent((RewardedAd) iAd, RewardedExpiredEvent.INSTANCE);
    }

    @Override
    public void onAdClosed(IAd iAd, boolean b) {
        // The close flag is ignored; every close yields the same closed event.
        sendEvent((RewardedAd) iAd, RewardedClosedEvent.INSTANCE);
    }

    @Override
    public void onAdRewarded(IAd iAd) {
        dispatchRewarded((RewardedAd) iAd);
    }

    /**
     * The Rewarded event always carries null as its second argument; only the ad info varies.
     */
    public static LifecycleEvent rewardedEvent(AdInfo adInfo) {
        return new LifecycleEvent$Rewarded(adInfo, null);
    }
}
