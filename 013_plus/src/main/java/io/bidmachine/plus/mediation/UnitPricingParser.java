/*
 * Builds a UnitPricing from a JSONObject. It maps mode through PricingModes.fromValue and reads an
 * optional coefficients array as doubles.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses UnitPricing and requires the field `mode` to be present before any field is read.
 */
public abstract class UnitPricingParser {
    public static UnitPricing fromJson(Object obj) throws JSONException {
        List list;
        if (obj instanceof JSONObject) {
            // has() also accepts a key whose value is JSON null. That value is then passed on to
            // fromValue.
            for (String field : new String[] {"mode"}) {
                if (!((JSONObject) obj).has(field)) {
                    throw new IllegalArgumentException(("The required field `" + field + "` is missing for UnitPricing").toString());
                }
            }
            JSONObject object = (JSONObject) obj;
            PricingMode mode = PricingModes.fromValue(object.get("mode"));
            // A null from fromValue means the mode value was not recognised. Control then falls to
            // the exception below, whose message includes the raw value.
            if (mode != null) {
                // A missing or null coefficients field gives a null list, while [] gives an empty
                // list.
                if (object.isNull("coefficients")) {
                    list = null;
                } else {
                    JSONArray jsonArray = object.getJSONArray("coefficients");
                    IntRange indices = RangesKt.until(0, jsonArray.length());

                    ArrayList<Double> collection = new ArrayList<Double>(CollectionsKt.collectionSizeOrDefault(indices, 10));

                    Iterator iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        // getDouble also converts numeric strings such as "1.5". It throws
                        // JSONException for values it cannot convert.
                        collection.add(Double.valueOf(jsonArray.getDouble(((IntIterator) iterator).nextInt())));
                    }
                    list = collection;
                }
                return new UnitPricing(mode, list);
            }
            throw new IllegalArgumentException("Expected the field `mode` to be a valid `Mode` enum value but got `" + object.get("mode") + "`");
        }
        throw new IllegalArgumentException("Expected a JSONObject for UnitPricing but got " + JsonTypes.describe(obj));
    }
}
