package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for [AbTestMatch] objects from JSON data.
 * Decodes and validates the test ID from a JSONObject
 * and maps it to an [AbTestMatch] instance.
 */
public abstract class AbTestMatchParser {

    /**
     * Requires a JSONObject containing every known key; test_id must be a String.
     */
    public static AbTestMatch parseAbTestMatch(Object jsonData) throws JSONException {
        if (!(jsonData instanceof JSONObject)) {
            throw new IllegalArgumentException(("Expected a JSONObject for AbTestMatch but got " + ClassNameUtils.getSimpleClassName(jsonData)).toString());
        }

        for (String keyToCheck : AbTestMatch.knownKeys) {
            if (!((JSONObject) jsonData).has(keyToCheck)) {
                throw new IllegalArgumentException(("The required field `" + keyToCheck + "` is missing for AbTestMatch").toString());
            }
        }
        JSONObject jsonObject = (JSONObject) jsonData;
        Object testIdValue = jsonObject.get("test_id");
        // A non-string test_id such as a number or JSON null is rejected with a JSONException
        // rather than converted.
        String testId = testIdValue instanceof String ? (String) testIdValue : null;
        if (testId != null) {
            return new AbTestMatch(testId);
        }
        throw new JSONException("Field `test_id` must be a String");
    }
}
