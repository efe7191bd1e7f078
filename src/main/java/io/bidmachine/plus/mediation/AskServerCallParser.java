/*
 * Parses a JSON object into an AskServerCall holding a string key, a CallType, a timeout in
 * milliseconds and a fallback flag. After the presence check, key must be a string and type must
 * resolve through CallTypeParser.fromValue. timeout_ms and fallback are then read with getInt and
 * getBoolean.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an ask server call; every key in AskServerCall.KNOWN_KEYS must be present.
 */
public abstract class AskServerCallParser {
    /**
     * A value that isn't a JSONObject, null included, skips straight to the
     * IllegalArgumentException at the end.
     */
    public static AskServerCall parse(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Iterator it = ((HashSet) AskServerCall.KNOWN_KEYS).iterator();
            while (it.hasNext()) {
                String knownKey = (String) it.next();
                // has is true for keys mapped to JSON null, so a null key passes here and then
                // fails the String check with JSONException.
                if (!((JSONObject) value).has(knownKey)) {
                    throw new IllegalArgumentException(
                            "The required field `" + knownKey + "` is missing for AskServerCall"
                    );
                }
            }
            final JSONObject o = (JSONObject) value;
            Object op = o.get("key");
            String string = (op instanceof String)
                    ? (String) op
                    : null;
            if (string == null) {
                throw new JSONException("Field `key` must be a String");
            }
            CallTypeParser i = CallTypeParser.INSTANCE;
            Object op2 = o.get("type");
            i.getClass();
            // A null result means no CallType matched; the exception quotes the raw type value.
            final CallType valueOf = CallTypeParser.fromValue(op2);
            if (valueOf == null) {
                throw new IllegalArgumentException(
                        "Expected the field `type` to be a valid `AskServerResultType` enum value "
                                + "but got `" + o.get("type") + "`"
                );
            }
            // Arguments are read in order, after key and type are validated. getInt or getBoolean
            // throws JSONException when timeout_ms or fallback can't be read as its type.
            return new AskServerCall(
                    string,
                    valueOf,
                    o.getInt("timeout_ms"),
                    o.getBoolean("fallback")
            );
        }
        throw new IllegalArgumentException(
                "Expected a JSONObject for AskServerCall but got " + ClassNameUtils.getSimpleClassName(value)
        );
    }
}
