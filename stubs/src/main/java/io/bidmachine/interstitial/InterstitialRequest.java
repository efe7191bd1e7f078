// Stand-in for the outside io.bidmachine SDK: an interstitial request.
package io.bidmachine.interstitial;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.FullScreenAdRequest;

public final class InterstitialRequest extends FullScreenAdRequest {
    private InterstitialRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends FullScreenAdRequest.Builder<Builder, InterstitialRequest> {
        public Builder(AdPlacementConfig config) {
            super(config);
        }

        @Override
        public InterstitialRequest build() {
            return new InterstitialRequest(this);
        }
    }
}
