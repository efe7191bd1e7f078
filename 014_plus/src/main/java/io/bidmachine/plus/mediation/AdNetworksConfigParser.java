package io.bidmachine.plus.mediation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses {@code AdNetworksConfig} values from their JSON representation.
 */
public abstract class AdNetworksConfigParser {

    /**
     * Parses an {@code AdNetworksConfig} value from its JSON representation.
     *
     * @throws IllegalArgumentException if the value is not a JSONObject.
     * @throws JSONException if any field fails validation.
     */
    public static AdNetworksConfig parseAdNetworksConfig(Object value) throws JSONException {
        // A missing networks field gives null, while an empty array gives an empty list.
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            ArrayList<AdNetworkConfig> networks;
            if (obj.isNull("networks")) {
                networks = null;
            } else {
                JSONArray array = obj.getJSONArray("networks");
                networks = new ArrayList<>(array.length());
                for (int index = 0; index < array.length(); index++) {
                    networks.add(AdNetworkConfigParser.parseAdNetworkConfig(array.get(index)));
                }
            }
            // A timeout that is absent or JSON null stays null instead of falling back to a
            // default.
            return new AdNetworksConfig(
                obj.isNull("loading_timeout_ms") ? null : (Integer) obj.getInt("loading_timeout_ms"),
                networks
            );
        } else {
            String msg = "Expected a JSONObject for AdNetworksConfig but got " + TypeNames.simpleNameOf(value);
            throw new IllegalArgumentException(msg.toString());
        }
    }
}
