// Stand-in for the outside io.bidmachine SDK: a request for an interstitial or rewarded ad.
package io.bidmachine;

public abstract class FullScreenAdRequest extends AdRequest {
    protected FullScreenAdRequest(Builder<?, ?> builder) {
        super(builder);
    }
}
