/*
 * Extends the shared AdEventListener with reward handling for a MaxRewardedAdObject. The base
 * class handles load, display, click, close and revenue callbacks, and onUserRewarded adds an
 * OnReward event built from the MAX reward.
 */
package io.bidmachine.plus.adapters.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import io.bidmachine.plus.Reward;
import io.bidmachine.plus.mediation.adapter.AdapterEvent;
import io.bidmachine.plus.mediation.ads.FilledAd;

public final class RewardedAdEventListener extends AdEventListener implements MaxRewardedAdListener {
    public final MaxRewardedAdObject owner;

    public RewardedAdEventListener(MaxRewardedAdObject owner, String countryCode) {
        // The owner supplies the logger and demand id and is also the adObject that receives
        // base-class events.
        super(owner.logger, owner.demandId, owner, "ApplovinMaxRewarded", countryCode);
        this.owner = owner;
    }

    @Override
    public final void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        owner.logger.d("ApplovinMaxRewarded", () -> "onUserRewarded " + maxReward + ": " + this);
        // The reward is dropped if no FilledAd has yet been stored by onAdLoaded or
        // onAdRevenuePaid. The event goes straight to the owner's eventFlow, the same place
        // owner.emitEvent forwards to.
        FilledAd ad = filledAd;
        if (ad != null) {
            owner.eventFlow.emitEvent(
                    new AdapterEvent.OnReward(
                            ad,
                            new Reward(
                                    maxReward.getLabel(),
                                    maxReward.getAmount()
                            )
                    )
            );
        }
    }
}
