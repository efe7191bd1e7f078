package io.bidmachine.plus.mediation;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for validating and normalizing JSON configuration fields.
 */
public abstract class JsonFieldValidator {

        /**
         * Replaces the string value of a JSON field with {@code defaultValue} if
         * {@code isValid} returns {@code null} for the current value.
         *
         * <p>No-op if the field is absent, not a string, or {@code isValid} returns a non-null result.
         *
         * @param key          the JSON field name to check
         * @param defaultValue the replacement value used when validation fails
         * @param isValid      returns a non-null result for an acceptable value
         */
        public static final void replaceInvalidField(
                JSONObject json,
                String key,
                String defaultValue,
                Function1 isValid
        ) throws JSONException {
            // opt returns null for a missing key, so absent fields fall into the no-op branch.
            Object opt = json.opt(key);
            String jsonStringField = opt instanceof String ? (String) opt : null;
            // A non-null validator result means the value is accepted; only a null result causes
            // replacement.
            if (jsonStringField == null || isValid.invoke(jsonStringField) != null) {
                return;
            }
            json.put(key, defaultValue);
        }
}
