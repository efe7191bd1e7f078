/*
 * Forwards Bidon rewarded-ad callbacks onto the lifecycle channel in the same way as the
 * interstitial listener, plus a reward callback. Ad-bearing callbacks go through
 * AdEventSender.sendEvent with a fixed event factory. Failures become LoadFailed or ShowFailed
 * with a null AdInfo. onUserRewarded converts the Bidon reward and wraps it, together with the
 * AdInfo, in a Rewarded event.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.AdInfo;
import io.bidmachine.plus.Reward;
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent;

import kotlinx.coroutines.channels.SendChannel;

import org.bidon.sdk.ads.Ad;
import org.bidon.sdk.ads.AuctionInfo;
import org.bidon.sdk.config.BidonError;
import org.bidon.sdk.logs.analytic.AdValue;

public final class RewardedEventListener extends EmptyRewardedListener
        implements AdEventSender {

    public final String adUnitId;
    public final SendChannel<LifecycleEvent> channel;

    public RewardedEventListener(String adUnitId,
                                 SendChannel<LifecycleEvent> channel) {
        this.adUnitId = adUnitId;
        this.channel = channel;
    }

    /**
     * Supplies the event built inside onUserRewarded's factory lambda; reward may be null.
     */
    public static final LifecycleEvent createRewardedEvent(Reward reward, AdInfo adInfo) {
        return new LifecycleEvent.Rewarded(adInfo, reward);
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
    // region RewardedListener

    @Override
    public void onAdLoaded(Ad ad,
                           AuctionInfo auctionInfo) {
        sendEvent(ad, LoadedEventHolder.INSTANCE, null);
    }

    @Override
    public void onAdLoadFailed(AuctionInfo auctionInfo,
                               BidonError bidonError) {
        // No Ad accompanies a failure, so the event has a null AdInfo and the code chosen by
        // BidonErrorMapper.
        channel.trySend_JP2dKIU(new LifecycleEvent.LoadFailed(null, BidonErrorMapper.toBidMachineError(bidonError)));
    }

    @Override
    public void onAdShown(Ad ad) {
        sendEvent(ad, ImpressionEventHolder.INSTANCE, null);
    }

    @Override
    public void onAdShowFailed(BidonError bidonError) {
        channel.trySend_JP2dKIU(new LifecycleEvent.ShowFailed(null, BidonErrorMapper.toBidMachineError(bidonError)));
    }

    @Override
    public void onAdClicked(Ad ad) {
        sendEvent(ad, ClickedEventWrapper.INSTANCE, null);
    }

    @Override
    public void onAdExpired(Ad ad) {
        sendEvent(ad, ExpiredEventWrapper.INSTANCE, null);
    }

    @Override
    public void onAdClosed(Ad ad) {
        sendEvent(ad, ClosedEventWrapper.INSTANCE, null);
    }

    @Override
    public void onRevenuePaid(Ad ad,
                              AdValue adValue) {
        // This is the only callback here that passes an AdValue, so only revenue-paid events carry
        // the SDK's reported revenue and precision.
        sendEvent(ad, RevenuePaidEventHolder.INSTANCE, adValue);
    }

    @Override
    public void onUserRewarded(Ad ad,
                               org.bidon.sdk.ads.rewarded.Reward reward) {
        // A null Bidon reward stays a null Reward instead of becoming a default, so consumers of
        // Rewarded must handle a missing reward.
        Reward plusReward = null;
        if (reward != null) {
            // Label and amount are copied field by field into the BidMachine Reward type.
            plusReward = new io.bidmachine.plus.Reward(reward.getLabel(), reward.getAmount());
        }

        // The lambda below needs an effectively final variable, so plusReward is copied once.
        Reward finalPlusReward = plusReward;
        // No AdValue is passed, so revenue is derived from the price with Unknown precision.
        // Example: a price of 4.0 gives revenue 0.004.
        sendEvent(
                ad,
                adInfo -> RewardedEventListener.createRewardedEvent(finalPlusReward, (AdInfo) adInfo),
                null
        );
    }

    // endregion
}
