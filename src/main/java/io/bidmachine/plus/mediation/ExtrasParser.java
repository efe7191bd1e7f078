/*
 * Accepts any JSONObject, since no key is required, and copies internal and public as raw values;
 * an empty object gives Extras with both null.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for [Extras] objects from JSON data.
 * Decodes the internal and public extra data from a JSONObject.
 */
public abstract class ExtrasParser {

    public static Extras parseExtras(Object jsonData) throws JSONException {
        if (!(jsonData instanceof JSONObject)) {
            throw new IllegalArgumentException(("Expected a JSONObject for Extras but got " + ClassNameUtils.getSimpleClassName(jsonData)).toString());
        }
        JSONObject obj = (JSONObject) jsonData;
        Object internalData;
        if (obj.isNull("internal")) {
            internalData = null;
        } else {
            internalData = obj.get("internal");
        }
        // A missing key and JSON null both yield null; the parameter variable is reused to hold
        // the public value.
        if (obj.isNull("public")) {
            jsonData = null;
        } else {
            jsonData = obj.get("public");
        }
        return new Extras(internalData, jsonData);
    }
}
