// Stand-in for the outside io.bidmachine SDK: the callbacks every ad listener has.
package io.bidmachine;

import io.bidmachine.utils.BMError;

public interface AdListener {
    void onAdLoaded(IAd ad);

    void onAdLoadFailed(IAd ad, BMError error);

    void onAdImpression(IAd ad);

    void onAdShowFailed(IAd ad, BMError error);

    void onAdClicked(IAd ad);

    void onAdExpired(IAd ad);
}
