// Stand-in for the outside io.bidmachine SDK: a rewarded request.
package io.bidmachine.rewarded;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.FullScreenAdRequest;

public final class RewardedRequest extends FullScreenAdRequest {
    private RewardedRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends FullScreenAdRequest.Builder<Builder, RewardedRequest> {
        public Builder(AdPlacementConfig config) {
            super(config);
        }

        @Override
        public RewardedRequest build() {
            return new RewardedRequest(this);
        }
    }
}
