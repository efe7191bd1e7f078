/*
 * Builds an InitResponse from JSON. Required keys are checked first, then context_id is read as a
 * String, and the three optional sections are handed to their own parsers.
 */
package io.bidmachine.plus.mediation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InitResponseParser {
    public static InitResponse parseInitResponse(JSONObject json) throws JSONException {
        // Every key in CONTEXT_ID_KEYS must exist, even with a null value, or an
        // IllegalArgumentException names the first missing one.
        Iterator it = InitResponse.CONTEXT_ID_KEYS.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            if (!json.has(str)) {
                throw new IllegalArgumentException(("The required field `" + str + "` is missing for InitResponse").toString());
            }
        }
        // A context_id that is present but not a String, including JSON null, yields null here and
        // then a JSONException.
        String contextId = json.get("context_id") instanceof String ?
                (String) json.get("context_id") : null;

        if (contextId == null) {
            throw new JSONException("Field `context_id` must be a String");
        }


        // isNull is true for both an absent key and JSON null. In either case the optional section
        // becomes null instead of reaching its parser.
        return new io.bidmachine.plus.mediation.InitResponse(
                contextId,
                json.isNull("ad_networks") ?
                        null : AdNetworksConfigParser.parse(json.get("ad_networks")),
                json.isNull("extras") ?
                        null : ExtrasParser.parseExtras(json.get("extras")),
                json.isNull("analytics") ?
                        null : AnalyticsConfigDecoder.decodeAnalyticsConfig(json.get("analytics"))
        );
    }
}
