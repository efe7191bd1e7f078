/*
 * Parses the init response. Required keys are checked first, then context_id must be a String. The
 * optional ad_networks, extras and analytics sections go to their own parsers, and each becomes
 * null when absent or JSON null.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InitResponseParser {

    public static InitResponse fromJson(JSONObject it) throws JSONException {
        for (String propertyName : (HashSet<String>) InitResponse.requiredFields) {
            // has() only checks presence, so a required key set to JSON null passes here. A null
            // context_id then fails the String check below with JSONException.
            if (!it.has(propertyName)) {
                throw new IllegalArgumentException(("The required field `" + propertyName + "` is missing for InitResponse").toString());
            }
        }

        // get throws JSONException if context_id is absent, which can only happen when
        // requiredFields does not list it.
        Object rawContextId = it.get("context_id");
        String contextId;
        if (rawContextId instanceof String) {
            contextId = (String) rawContextId;
        } else {
            contextId = null;
        }

        if (contextId == null)
            throw new JSONException("Field `context_id` must be a String");

        AdNetworksConfig adNetworks;
        if (!it.isNull("ad_networks")) {
            int marker = AdNetworksConfig.initMarker;
            adNetworks = AdNetworksConfigParser.fromJson(it.get("ad_networks"));
        } else {
            adNetworks = null;
        }

        Extras extras;
        if (!it.isNull("extras")) {
            int marker = Extras.initMarker;
            extras = ExtrasParser.fromJson(it.get("extras"));
        } else {
            extras = null;
        }

        AnalyticsConfig analytics;
        if (!it.isNull("analytics")) {
            int marker = AnalyticsConfig.initMarker;
            analytics = AnalyticsConfigParser.fromJson(it.get("analytics"));
        } else {
            analytics = null;
        }

        return new InitResponse(contextId, adNetworks, extras, analytics);
    }
}
