/*
 * Builds an AskResponse from JSON after checking that every name in AskResponse.REQUIRED_FIELDS is
 * present. The key must be a String and the type must map to an AskServerResultType. The value is
 * handed to AskValueParser.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import kotlin.jvm.internal.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskResponseParser {

    /**
     * Parses an {@code AskResponse} value from its JSON representation.
     *
     * @throws IllegalArgumentException if the value is null, a required field is missing or the type is invalid.
     * @throws JSONException if any field fails validation.
     */
    public static AskResponse parseAskResponse(JSONObject value) throws JSONException {
        if (value instanceof JSONObject) {
            // Presence is checked with has before any typed read, so a missing field is reported
            // by name as IllegalArgumentException; has is true for a field that holds JSON null.
            for (String field : (HashSet<String>) AskResponse.REQUIRED_FIELDS) {
                if (!value.has(field)) {
                    String msg = "The required field `" + field + "` is missing for AskResponse";
                    throw new IllegalArgumentException(msg.toString());
                }
            }
            Object keyValue = value.get("key");
            // A non-string key, such as a number, is rejected rather than converted.
            String key = keyValue instanceof String ? (String) keyValue : null;
            if (key == null) {
                throw new JSONException("Field `key` must be a String");
            }
            AskServerResultType type = AskServerResultTypeParser.parseAskServerResultType(value.get("type"));
            // A null result from the type parser is turned into IllegalArgumentException that
            // quotes the raw value.
            if (type == null) {
                String msg = "Expected the field `type` to be a valid `AskServerResultType` enum value but got `"
                        + value.get("type") + "`";
                throw new IllegalArgumentException(msg.toString());
            }
            // The value field is passed to AskValueParser as it is, whatever its JSON type.
            AskValue askValue = AskValueParser.parseAskValue(value.get("value"));
            return new AskResponse(key, type, askValue);
        } else {
            String msg = "Expected a JSONObject for AskResponse but got "
                    + Reflection.getOrCreateKotlinClass(((Object) value).getClass()).getSimpleName();
            throw new IllegalArgumentException(msg.toString());
        }
    }
}
