/*
 * Resets a string field to a default when the validator rejects it, and otherwise leaves the
 * object unchanged.
 */
package io.bidmachine.plus.mediation;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonFieldUtils {
    public static final void putIfInvalid(JSONObject obj, String key, String defaultValue, Function1 validator) throws JSONException {
        Object opted = obj.opt(key);

        String value = opted instanceof String ? (String) opted : null;
        // A missing key or non-string value is skipped. A string is replaced only when validator
        // returns null for it.
        if (value != null && validator.invoke(value) == null) {
            obj.put(key, defaultValue);
        }
    }
}
