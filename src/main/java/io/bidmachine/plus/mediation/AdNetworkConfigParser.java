/*
 * Parses one ad network entry from JSON into an AdNetworkConfig. Each of the four fields (name,
 * class_name, custom_params, ad_units) is optional: a missing key or a JSON null gives null, and a
 * present value of the wrong type throws JSONException. Entries of ad_units are handed one by one
 * to AdUnitConfigParser.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkConfigParser {

    /**
     * Parses an AdNetworkConfig from a JSONObject.
     */
    @NonNull
    public static AdNetworkConfig parse(@NonNull Object jsonObject) throws JSONException {
        // Input that is not a JSONObject raises IllegalArgumentException rather than
        // JSONException, so a caller that catches only JSONException sees it propagate.
        if (jsonObject instanceof JSONObject) {
            JSONObject jsonObject2 = (JSONObject) jsonObject;
            String name;
            // isNull is true both for an absent key and for JSONObject.NULL, so {} and {"name":
            // null} both give a null name. Because no conversion is attempted, {"name": 5} throws.
            if (jsonObject2.isNull("name")) {
                name = null;
            } else {
                name = jsonObject2.get("name") instanceof String ? (String) jsonObject2.get("name") : null;
                if (name == null) {
                    throw new JSONException("Field `name` must be a String");
                }
            }
            String className;
            if (jsonObject2.isNull("class_name")) {
                className = null;
            } else {
                className = jsonObject2.get("class_name") instanceof String ? (String) jsonObject2.get("class_name") : null;
                if (className == null) {
                    throw new JSONException("Field `class_name` must be a String");
                }
            }
            LinkedHashMap<String, String> customParams;
            if (jsonObject2.isNull("custom_params")) {
                customParams = null;
            } else {
                // getJSONObject throws JSONException when custom_params is present but not an
                // object. Each value inside must already be a string, so {"k": 1} throws.
                JSONObject jsonObject3 = jsonObject2.getJSONObject("custom_params");
                // LinkedHashMap keeps the keys in the order the JSONObject iterator yields them.
                customParams = new LinkedHashMap();

                Sequence<String> keys = SequencesKt.asSequence(jsonObject3.keys());
                for (Iterator<String> keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
                    String key = keyIterator.next();
                    String value = jsonObject3.get(key) instanceof String ? (String) jsonObject3.get(key) : null;
                    if (value == null) {
                        throw new JSONException("Field `custom_params` value must be a String");
                    }
                    customParams.put(key, value);
                }
            }

            ArrayList<AdUnitConfig> adUnits;
            if (jsonObject2.isNull("ad_units")) {
                adUnits = null;
            } else {

                // getJSONArray throws JSONException when ad_units is present but not an array.
                JSONArray array = jsonObject2.getJSONArray("ad_units");
                IntRange indices = RangesKt.until(0, array.length());

                // The capacity is only a hint, and the list grows to hold every entry.
                adUnits = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator iterator = indices.iterator();

                while (iterator.hasNext()) {
                    int i = ((IntIterator) iterator).nextInt();
                    // Entries are parsed in index order, so the list keeps the JSON order. Any
                    // exception from AdUnitConfigParser propagates, so no partial config is
                    // returned.
                    adUnits.add(AdUnitConfigParser.parse(array.get(i)));
                }
            }

            return new AdNetworkConfig(
                    name,
                    className,
                    customParams,
                    adUnits
            );
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for AdNetworkConfig but got " + ClassNameUtils.getSimpleClassName(jsonObject));
        }
    }
}
