// Stand-in for the outside io.bidmachine SDK: what a request asks for (format, size, placement, params).
package io.bidmachine;

public final class AdPlacementConfig {
    private final BannerAdSize bannerSize;
    private final String placementId;
    private final CustomParams customParams;

    private AdPlacementConfig(Builder builder) {
        this.bannerSize = builder.bannerSize;
        this.placementId = builder.placementId;
        this.customParams = builder.customParams != null ? builder.customParams : new CustomParams();
    }

    public static Builder bannerBuilder(BannerAdSize size) {
        return new Builder(size);
    }

    public static Builder interstitialBuilder() {
        return new Builder(null);
    }

    /**
     * Returns the same builder as interstitialBuilder here, so the config records no format,
     * unlike the real SDK, where the format is part of the config.
     */
    public static Builder rewardedBuilder() {
        return new Builder(null);
    }

    public BannerAdSize getBannerSize() {
        return bannerSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public static final class Builder {
        private final BannerAdSize bannerSize;
        private String placementId;
        private CustomParams customParams;

        private Builder(BannerAdSize bannerSize) {
            this.bannerSize = bannerSize;
        }

        public Builder withPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder withCustomParams(CustomParams customParams) {
            this.customParams = customParams;
            return this;
        }

        public AdPlacementConfig build() {
            return new AdPlacementConfig(this);
        }
    }
}
