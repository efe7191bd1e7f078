// Stand-in for the AppLovin MAX SDK (an outside ad SDK, not rebuilt here): one network's answer in a waterfall.
package com.applovin.mediation;

import android.os.Bundle;

public final class MaxNetworkResponseInfo {

    public enum AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }

    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final AdLoadState adLoadState;
    private final Bundle credentials;
    private final MaxError error;
    private final boolean bidding;
    private final long latencyMillis;

    public MaxNetworkResponseInfo(MaxMediatedNetworkInfo mediatedNetwork, AdLoadState adLoadState,
                                  Bundle credentials, MaxError error, boolean bidding, long latencyMillis) {
        this.mediatedNetwork = mediatedNetwork;
        this.adLoadState = adLoadState;
        this.credentials = credentials;
        this.error = error;
        this.bidding = bidding;
        this.latencyMillis = latencyMillis;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public MaxError getError() {
        return error;
    }

    public boolean isBidding() {
        return bidding;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }
}
