// Stand-in for the AppLovin SDK (an outside ad SDK, not rebuilt here): what the SDK knows after start.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {

    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
