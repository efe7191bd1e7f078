/*
 * Turns one JSON object describing an ad network into an AdNetworkConfig. Every field is optional:
 * a missing or JSON-null key yields null, while a present value of the wrong type throws
 * JSONException. Nested ad units go to AdUnitParser in array order.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkConfigParser {

    /**
     * Parses an {@code AdNetworkConfig} value from its JSON representation.
     *
     * @throws IllegalArgumentException if the value is not a JSONObject.
     * @throws JSONException if any field fails validation.
     */
    public static AdNetworkConfig parseAdNetworkConfig(Object value) throws JSONException {
        // Any input that is not a JSONObject, null included, takes the else branch and raises
        // IllegalArgumentException.
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            String name;
            // isNull is true both for a missing key and for an explicit JSON null, so either gives
            // a null name.
            if (obj.isNull("name")) {
                name = null;
            } else {
                Object nameValue = obj.get("name");
                // Only a real String passes; a number such as 5 is rejected below rather than
                // turned into "5".
                name = nameValue instanceof String ? (String) nameValue : null;
                if (name == null) {
                    throw new JSONException("Field `name` must be a String");
                }
            }
            String className;
            if (obj.isNull("class_name")) {
                className = null;
            } else {
                Object classNameValue = obj.get("class_name");
                className = classNameValue instanceof String ? (String) classNameValue : null;
                if (className == null) {
                    throw new JSONException("Field `class_name` must be a String");
                }
            }
            LinkedHashMap<String, String> customParams;
            if (obj.isNull("custom_params")) {
                customParams = null;
            } else {
                // getJSONObject throws JSONException if custom_params is present but is not an
                // object.
                JSONObject paramsObject = obj.getJSONObject("custom_params");
                Sequence keys = SequencesKt.asSequence(paramsObject.keys());
                // LinkedHashMap keeps the keys in the order the JSONObject's key iterator returns
                // them.
                customParams = new LinkedHashMap<>();
                for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    Object paramValue = paramsObject.get(key);
                    // A single non-string value, say {"a": 1}, rejects the whole config rather
                    // than being skipped.
                    if (!(paramValue instanceof String)) {
                        throw new JSONException("Field `custom_params` value must be a String");
                    }
                    customParams.put(key, (String) paramValue);
                }
            }
            ArrayList<AdUnit> adUnits;
            if (obj.isNull("ad_units")) {
                adUnits = null;
            } else {
                // A present value that is not an array makes getJSONArray throw JSONException.
                JSONArray array = obj.getJSONArray("ad_units");
                adUnits = new ArrayList<>(array.length());
                for (int index = 0; index < array.length(); index++) {
                    // Elements are parsed in turn, and an exception from AdUnitParser propagates,
                    // so no partial list is returned.
                    adUnits.add(AdUnitParser.parseAdUnit(array.get(index)));
                }
            }
            return new AdNetworkConfig(name, className, customParams, adUnits);
        } else {
            String msg = "Expected a JSONObject for AdNetworkConfig but got " + TypeNames.simpleNameOf(value);
            throw new IllegalArgumentException(msg.toString());
        }
    }
}
