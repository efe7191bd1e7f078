/*
 * Turns a JSONObject into an AskResponse after checking that every key in AskResponse's valid-key
 * set is present. The key field must be a String and type must resolve through AskTypeLookup. The
 * value field is converted to a JsonValue. Each failure throws with the offending field named in
 * the message.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import kotlin.jvm.internal.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskResponseParser {

    public static AskResponse parse(JSONObject json) throws JSONException {
        if (json instanceof JSONObject) {
            for (String requiredKey : AskResponse.Companion.getValidKeys()) {
                if (json.has(requiredKey)) {
                    continue;
                }
                throw new IllegalArgumentException("The required field `" + requiredKey + "` is missing for AskResponse");
            }
            Object keyValue = json.get("key");
            // A non-String value, such as 42 or JSON null, leaves key null and leads to the
            // JSONException at the end.
            String key = keyValue instanceof String ? (String) keyValue : null;
            if (key != null) {
                // The lookup returns null for an unrecognised name, which leads to the
                // IllegalArgumentException below.
                AskType type = AskTypeLookup.findByName(json.get("type"));
                if (type != null) {
                    JsonValue value = JsonValueFactory.from(json.get("value"));
                    return new AskResponse(key, type, value);
                }
                throw new IllegalArgumentException(
                        "Expected the field `type` to be a valid `AskServerResultType` enum value but got `"
                                + json.get("type") + "`");
            }
            throw new JSONException("Field `key` must be a String");
        }
        throw new IllegalArgumentException("Expected a JSONObject for AskResponse but got "
                + Reflection.getOrCreateKotlinClass(((Object) json).getClass()).getSimpleName());
    }

}
