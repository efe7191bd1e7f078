/*
 * Turns a JSON object into Globals. After checking that every key in Globals.keys is present, it
 * reads the two timeout integers, an optional pricefloor double and an optional cache object,
 * which it passes to CacheConfigParser. Input that is not an object, or a missing key, throws
 * IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GlobalsParser {
    public static Globals parseGlobals(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            HashSet<String> requiredKeys = Globals.keys;
            Iterator requiredKeyIterator = requiredKeys.iterator();

            String requiredKey;
            while(requiredKeyIterator.hasNext()) {
                requiredKey = (String)requiredKeyIterator.next();
                if (!jsonObject.has(requiredKey)) {
                    requiredKey = "The required field `" + requiredKey + "` is missing for Globals";
                    throw new IllegalArgumentException(requiredKey.toString());
                }
            }

            // getInt throws JSONException when a timeout is absent or cannot be read as a number,
            // so both timeouts are mandatory here.
            int treeTimeoutMs = jsonObject.getInt("tree_timeout_ms");
            int defaultRoundTimeoutMs = jsonObject.getInt("default_round_timeout_ms");
            // pricefloor and cache both become null when the key is absent or holds JSON null,
            // because isNull covers both cases.
            Double priceFloor = (!jsonObject.isNull("pricefloor") ? Double.valueOf(jsonObject.getDouble("pricefloor")) : null);
            CacheConfig cache;
            if (jsonObject.isNull("cache")) {
                cache = null;
            } else {
                cache = CacheConfigParser.parse(jsonObject.get("cache"));
            }

            return new Globals(treeTimeoutMs, defaultRoundTimeoutMs, priceFloor, cache);
        } else {
            String message = "Expected a JSONObject for Globals but got " + ClassNameUtils.getSimpleClassName(json);
            throw new IllegalArgumentException(message.toString());
        }
    }
}
