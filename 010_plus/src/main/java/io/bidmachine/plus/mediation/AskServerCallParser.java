/*
 * Turns a JSONObject into an AskRequest2 after checking that every name in
 * AskRequest2.REQUIRED_FIELDS is present. The key field must be a String, type must resolve
 * through AskTypeLookup, and timeout_ms must be an int. The fallback field is converted to a
 * JsonValue. Each failure throws with the field named.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskServerCallParser {

    public static AskRequest2 parse(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            for (String requiredKey : (HashSet<String>) AskRequest2.REQUIRED_FIELDS) {
                if (((JSONObject) value).has(requiredKey)) {
                    continue;
                }
                throw new IllegalArgumentException("The required field `" + requiredKey + "` is missing for AskServerCall");
            }
            JSONObject json = (JSONObject) value;
            Object keyValue = json.get("key");
            String key = keyValue instanceof String ? (String) keyValue : null;
            if (key != null) {
                AskType type = AskTypeLookup.findByName(json.get("type"));
                if (type != null) {
                    // getInt accepts a number or a numeric string and truncates fractions, so
                    // 1500.9 and "1500" both give 1500. Any other value throws a JSONException.
                    int timeoutMs = json.getInt("timeout_ms");
                    JsonValue fallback = JsonValueFactory.from(json.get("fallback"));
                    return new AskRequest2(key, type, timeoutMs, fallback);
                }
                throw new IllegalArgumentException(
                        "Expected the field `type` to be a valid `AskServerResultType` enum value but got `"
                                + json.get("type") + "`");
            }
            throw new JSONException("Field `key` must be a String");
        }
        // Reached for any input that is not a JSONObject, for example a JSONArray or a String.
        throw new IllegalArgumentException("Expected a JSONObject for AskServerCall but got " + TypeDescriber.describe(value));
    }

}
