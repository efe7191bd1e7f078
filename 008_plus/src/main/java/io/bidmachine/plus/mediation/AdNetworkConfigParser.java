/*
 * Parses one ad network entry from JSON into an AdNetworkConfig in which every field is optional.
 * A missing or JSON-null key becomes null, while a present value of the wrong type throws
 * JSONException. name and class_name must be strings, and custom_params must be an object whose
 * values are all strings. Each ad_units element is handed to AdUnitConfigParser.parse in array
 * order.
 */
package io.bidmachine.plus.mediation;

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
     * Any value that isn't a JSONObject, null included, ends in the IllegalArgumentException
     * branch at the bottom.
     */
    public static AdNetworkConfig parse(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            String name;
            String className;
            LinkedHashMap customParams;
            ArrayList adUnits;
            final JSONObject o = (JSONObject) value;
            if (o.isNull("name")) {
                name = null;
            } else {
                // get returns the raw value, so a number such as 5 fails the instanceof test and
                // throws rather than being read as text.
                Object nameValue = o.get("name");
                name =
                        (nameValue instanceof String) ? (String) nameValue : null;
                if (name == null) {
                    throw new JSONException("Field `name` must be a String");
                }
            }
            if (o.isNull("class_name")) {
                className = null;
            } else {
                Object classNameValue = o.get("class_name");
                className =
                        (classNameValue instanceof String) ? (String) classNameValue : null;
                if (className == null) {
                    throw new JSONException("Field `class_name` must be a String");
                }

            }
            if (o.isNull("custom_params")) {
                customParams = null;
            } else {
                // getJSONObject throws JSONException if custom_params holds something other than
                // an object, such as an array.
                final JSONObject paramsObject = o.getJSONObject("custom_params");
                Sequence s = SequencesKt.asSequence(paramsObject.keys());
                // The LinkedHashMap keeps the order the key iterator yields. A single non-string
                // value aborts the whole parse with no partial map: for {"a":"x","b":1}, key b
                // throws.
                final LinkedHashMap<String, String> map = new LinkedHashMap<>();
                for (Iterator keys = s.iterator(); keys.hasNext();) {
                    String s2 = (String) keys.next();
                    final Object value1 = paramsObject.get(s2);
                    String string = (value1 instanceof String) ? (String) value1 : null;
                    if (string != null) {
                        map.put(s2, string);
                    } else {
                        throw new JSONException("Field `custom_params` value must be a String");
                    }
                }
                customParams = map;
            }
            if (o.isNull("ad_units")) {
                adUnits = null;
            } else {
                final JSONArray jsonArray = o.getJSONArray("ad_units");
                // until(0, length) is the half-open range 0..length-1, so an empty array yields an
                // empty list rather than null.
                IntRange indices = RangesKt.until(0, jsonArray.length());
                ArrayList list = new ArrayList(
                        CollectionsKt.collectionSizeOrDefault(
                                indices, 10));
                Iterator it = indices.iterator();
                while (it.hasNext()) {
                    int index = ((IntIterator) it).nextInt();
                    int stability = AdUnitConfig.STABILITY;
                    // Elements are parsed in index order, so the list mirrors the array. An
                    // exception from any element propagates and stops the parse.
                    list.add(AdUnitConfigParser.parse(jsonArray.get(index)));
                }
                adUnits = list;
            }
            return new AdNetworkConfig(name, className, customParams, adUnits);
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for AdNetworkConfig but got " + ClassNames.simpleNameOf(value));
        }
    }
}
