/*
 * Parses an AdUnitConfig from a JSONObject. It reads an optional string ad_format and an optional
 * custom_params object whose values must all be strings, collected into a map.
 */
package io.bidmachine.plus.mediation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUnitConfigParser {
    public static AdUnitConfig fromJson(Object obj) throws JSONException {
        Map map;
        String adFormat;
        if (obj instanceof JSONObject) {
            JSONObject object = (JSONObject) obj;
            // A missing or JSON-null ad_format yields null. A present value that is not a String,
            // such as 42, throws JSONException rather than being converted.
            if (object.isNull("ad_format")) {
                adFormat = null;
            } else {
                Object rawFormat = object.get("ad_format");
                if (rawFormat instanceof String) {
                    adFormat = (String) rawFormat;
                } else {
                    adFormat = null;
                }
                if (adFormat == null) {
                    throw new JSONException("Field `ad_format` must be a String");
                }
            }
            if (object.isNull("custom_params")) {
                map = null;
            } else {
                // getJSONObject throws JSONException when custom_params is present but not an
                // object.
                JSONObject customParams = object.getJSONObject("custom_params");
                Sequence sequence = SequencesKt.asSequence(customParams.keys());

                // LinkedHashMap keeps entries in the order that keys() returned them.
                LinkedHashMap destination = new LinkedHashMap();

                Iterator it = sequence.iterator();
                while (it.hasNext()) {
                    Object next = it.next();
                    String key = (String) next;
                    Object rawValue = customParams.get(key);
                    String value;
                    // Any value that is not a String rejects the whole config rather than being
                    // skipped. That includes numbers, booleans and JSON null; for example {"a": 1}
                    // fails.
                    if (rawValue instanceof String) {
                        value = (String) rawValue;
                    } else {
                        value = null;
                    }
                    if (value != null) {
                        destination.put(next, value);
                    } else {
                        throw new JSONException("Field `custom_params` value must be a String");
                    }
                }
                map = destination;
            }
            return new AdUnitConfig(adFormat, map);
        }
        throw new IllegalArgumentException("Expected a JSONObject for AdUnitConfig but got " + JsonTypes.describe(obj));
    }
}
