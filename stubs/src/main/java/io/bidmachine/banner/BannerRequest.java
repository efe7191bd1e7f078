// Stand-in for the outside io.bidmachine SDK: a banner request.
package io.bidmachine.banner;

import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;

public final class BannerRequest extends AdRequest {
    private BannerRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AdRequest.Builder<Builder, BannerRequest> {
        public Builder(AdPlacementConfig config) {
            super(config);
        }

        @Override
        public BannerRequest build() {
            return new BannerRequest(this);
        }
    }
}
