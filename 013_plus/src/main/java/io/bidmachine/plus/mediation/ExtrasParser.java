/*
 * Parses an Extras object. Its internal and public fields are taken as raw JSON values of any
 * type, and missing or JSON-null keys become null. Input that is not an object throws
 * IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExtrasParser {

    public static Extras fromJson(Object from) throws JSONException {
        if (from instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject) from);
            return new Extras(jsonObject.isNull("internal") ? null : jsonObject.get("internal"), jsonObject.isNull("public") ? null : jsonObject.get("public"));
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for Extras but got " + TypeNames.describe(from));
        }
    }
}
