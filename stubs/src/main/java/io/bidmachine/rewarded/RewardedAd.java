// Stand-in for the outside io.bidmachine SDK: a rewarded ad; closing it after the end rewards first.
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.FullScreenAd;
import io.bidmachine.FullScreenAdListener;

public final class RewardedAd extends FullScreenAd {
    public RewardedAd(Context context) {
        super(context);
    }

    public RewardedAd setListener(RewardedListener listener) {
        super.setListener(listener);
        return this;
    }

    @Override
    protected void beforeClose(FullScreenAdListener listener) {
        if (listener instanceof RewardedListener) {
            ((RewardedListener) listener).onAdRewarded(this);
        }
    }
}
