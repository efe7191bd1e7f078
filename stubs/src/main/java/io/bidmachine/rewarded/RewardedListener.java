// Stand-in for the outside io.bidmachine SDK: rewarded callbacks.
package io.bidmachine.rewarded;

import io.bidmachine.FullScreenAdListener;
import io.bidmachine.IAd;

public interface RewardedListener extends FullScreenAdListener {
    void onAdRewarded(IAd ad);
}
