/*
 * Serialises a MAX network response to a JSONObject. It records the mediated network's name and
 * versions, the load state, the bidding flag, the latency, the credentials and the error message.
 * Optional parts are added with putOpt, so when the mediated network, load state, credentials or
 * error is null, the matching keys are left out instead of being written as null. A private
 * overload converts the credentials Bundle, and value turns the load state into text.
 */
package io.bidmachine.plus.adapters.applovinmax;

import android.os.Bundle;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;

import kotlin.NoWhenBranchMatchedException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MaxNetworkResponseJson {
    public static final JSONObject toJson(MaxNetworkResponseInfo info) throws JSONException {
        MaxMediatedNetworkInfo mediatedNetwork = info.getMediatedNetwork();
        MaxNetworkResponseInfo.AdLoadState adLoadState = info.getAdLoadState();
        Bundle credentials = info.getCredentials();
        MaxError error = info.getError();
        // Integer division truncates the latency, so 1999 ms becomes 1 and 500 ms becomes 0.
        return new JSONObject()
                .putOpt("network_name", mediatedNetwork != null ? mediatedNetwork.getName() : null)
                .putOpt("network_sdk_version", mediatedNetwork != null ? mediatedNetwork.getSdkVersion() : null)
                .putOpt("network_adapter_version",
                        mediatedNetwork != null ? mediatedNetwork.getAdapterVersion() : null)
                .putOpt("ad_load_state", adLoadState != null ? value(adLoadState) : null)
                .put("bidding", info.isBidding())
                // latency is reported in whole seconds
                .put("latency", info.getLatencyMillis() / 1000L)
                .putOpt("credentials", credentials != null ? toJson(credentials) : null)
                .putOpt("error", error != null ? error.getMessage() : null);
    }

    private static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        // Each bundle entry is copied with putOpt, so keys whose value is null are skipped and
        // other values are put exactly as Bundle.get returns them.
        for (String key : bundle.keySet()) {
            json.putOpt(key, bundle.get(key));
        }
        return json;
    }

    private static String value(MaxNetworkResponseInfo.AdLoadState state) {
        // FAILED_TO_LOAD is written as "AD_FAILED_TO_LOAD" and the other two states as their enum
        // names. Any other state throws NoWhenBranchMatchedException, which toJson does not catch.
        switch (state) {
            case AD_LOAD_NOT_ATTEMPTED:
                return "AD_LOAD_NOT_ATTEMPTED";
            case AD_LOADED:
                return "AD_LOADED";
            case FAILED_TO_LOAD:
                return "AD_FAILED_TO_LOAD";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
