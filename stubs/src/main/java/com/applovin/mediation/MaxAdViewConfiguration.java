// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): how a banner view sizes itself.
package com.applovin.mediation;

/**
 * Keeps the adaptive type and width but has no getter for them, unlike the SDK's class, which
 * reports them back.
 */
public final class MaxAdViewConfiguration {

    public enum AdaptiveType { NONE, ANCHORED }

    private final AdaptiveType adaptiveType;
    private final int adaptiveWidth;

    private MaxAdViewConfiguration(AdaptiveType adaptiveType, int adaptiveWidth) {
        this.adaptiveType = adaptiveType;
        this.adaptiveWidth = adaptiveWidth;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AdaptiveType adaptiveType = AdaptiveType.NONE;
        private int adaptiveWidth = -1;

        private Builder() {
        }

        public Builder setAdaptiveType(AdaptiveType type) {
            adaptiveType = type;
            return this;
        }

        public Builder setAdaptiveWidth(int widthDp) {
            adaptiveWidth = widthDp;
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(adaptiveType, adaptiveWidth);
        }
    }
}
