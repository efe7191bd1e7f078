/*
 * Turns one JSON object into an AdNetworkConfig, with every field optional: a missing or JSON-null
 * key yields null, while a present value of the wrong type throws JSONException. Nested ad units
 * go to AdUnitConfigParser one element at a time, so a failure there aborts the whole parse.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkConfigParser {

    /**
     * Input that is not a JSONObject throws IllegalArgumentException, described through TypeNames.
     * For example, {"name":"x"} gives AdNetworkConfig("x", null, null, null).
     */
    public static AdNetworkConfig fromJson(Object from) throws JSONException {
        if (from instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject) from);
            String name;
            if (!jsonObject.isNull("name")) {
                // A number such as 5 is not a String, so it is rejected rather than converted.
                name = jsonObject.get("name") instanceof String ? (String) jsonObject.get("name") : null;
                if (name == null) {
                    throw new JSONException("Field `name` must be a String");
                }
            } else {
                name = null;
            }
            String class_name;
            if (!jsonObject.isNull("class_name")) {
                class_name = jsonObject.get("class_name") instanceof String ? (String) jsonObject.get("class_name") : null;
                if (class_name == null) {
                    throw new JSONException("Field `class_name` must be a String");
                }
            } else {
                class_name = null;
            }
            Map custom_params;
            if (!jsonObject.isNull("custom_params")) {
                // getJSONObject throws JSONException if custom_params is present but not an
                // object.
                JSONObject paramsObject = jsonObject.getJSONObject("custom_params");
                Iterator<String> keys = paramsObject.keys();
                // LinkedHashMap keeps entries in the order the object's key iterator returns them.
                custom_params = new LinkedHashMap();
                Iterator keyIterator = SequencesKt.asSequence(keys).iterator();

                while (keyIterator.hasNext()) {
                    String key = (String) keyIterator.next();
                    Object rawValue = paramsObject.get(key);
                    // Every value must itself be a String: {"k":1} fails on key k and discards the
                    // map built so far.
                    String value = rawValue instanceof String ? (String) rawValue : null;
                    if (value == null) {
                        throw new JSONException("Field `custom_params` value must be a String");
                    }

                    custom_params.put(key, value);
                }
            } else {
                custom_params = null;
            }

            List ad_units;
            if (!jsonObject.isNull("ad_units")) {
                JSONArray adUnitsArray;
                // Iterates indices from 0 up to, but not including, the array length, so an empty
                // array produces an empty list rather than null.
                Iterable indices = ((Iterable) RangesKt.until(0, (adUnitsArray = jsonObject.getJSONArray("ad_units")).length()));
                // IntRange is not a Collection, so the initial capacity is the default 10 whatever
                // the array length; the list still grows as needed.
                Collection parsedUnits = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator iterator = indices.iterator();

                while (iterator.hasNext()) {
                    int index = ((IntIterator) iterator).nextInt();
                    int marker = AdUnitConfig.initMarker;
                    Object rawUnit = adUnitsArray.get(index);
                    // Each raw element is passed unchecked to AdUnitConfigParser, and its
                    // exceptions propagate out of this method.
                    AdUnitConfig unit = AdUnitConfigParser.fromJson(rawUnit);
                    parsedUnits.add(unit);
                }

                ad_units = (List) parsedUnits;
            } else {
                ad_units = null;
            }

            return new AdNetworkConfig(name, class_name, custom_params, ad_units);
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for AdNetworkConfig but got " + TypeNames.describe(from));
        }
    }
}
