// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): a mediated network.
package com.applovin.mediation;

public final class MaxMediatedNetworkInfo {

    private final String name;
    private final String sdkVersion;
    private final String adapterVersion;

    public MaxMediatedNetworkInfo(String name, String sdkVersion, String adapterVersion) {
        this.name = name;
        this.sdkVersion = sdkVersion;
        this.adapterVersion = adapterVersion;
    }

    public String getName() {
        return name;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAdapterVersion() {
        return adapterVersion;
    }
}
