// Stand-in for the AppLovin SDK (an outside ad SDK, not rebuilt here): what initialize is given.
package com.applovin.sdk;

import java.util.Collections;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {

    private final String sdkKey;
    private final String mediationProvider;
    private final boolean exceptionHandlerEnabled;
    private final List<String> adUnitIds;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
        exceptionHandlerEnabled = builder.exceptionHandlerEnabled;
        adUnitIds = builder.adUnitIds;
    }

    /**
     * Takes only the SDK key, while the SDK's own builder also takes a Context; this stub only
     * records the values it is given.
     */
    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public boolean isExceptionHandlerEnabled() {
        return exceptionHandlerEnabled;
    }

    public List<String> getAdUnitIds() {
        return adUnitIds;
    }

    public static final class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private boolean exceptionHandlerEnabled = true;
        private List<String> adUnitIds = Collections.emptyList();

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String provider) {
            mediationProvider = provider;
            return this;
        }

        public Builder setExceptionHandlerEnabled(boolean enabled) {
            exceptionHandlerEnabled = enabled;
            return this;
        }

        public Builder setAdUnitIds(List<String> ids) {
            adUnitIds = ids;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
