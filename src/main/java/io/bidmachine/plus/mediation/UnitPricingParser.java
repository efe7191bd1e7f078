/*
 * Turns a JSONObject into UnitPricing. After the required-key check, mode is resolved through
 * CaseInsensitiveLookup, and coefficients, when present, are read as doubles in array order.
 * Errors come as IllegalArgumentException for input that is not an object, for missing keys or for
 * an unknown mode, and as JSONException for coefficients that are not numbers.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a unit pricing object. It requires every key in UnitPricing.requiredKeys to be present and
 * mode to map to a known PricingMode.
 */
public abstract class UnitPricingParser {

    @NotNull
    public static UnitPricing parse(@NotNull Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            for (String field : UnitPricing.requiredKeys) {
                if (!((JSONObject) obj).has(field)) {
                    throw new IllegalArgumentException(("The required field `" + field + "` is missing for UnitPricing").toString());
                }
            }
            // The raw value is passed to find. When find returns null, the else branch throws and
            // quotes that raw value.
            PricingMode mode = CaseInsensitiveLookup.find(((JSONObject) obj).get("mode"));
            if (mode != null) {
                List coefficients;
                if (((JSONObject) obj).isNull("coefficients")) {
                    coefficients = null;
                } else {
                    final JSONArray array = ((JSONObject) obj).getJSONArray("coefficients");
                    // For example, [1.0, 0.5] gives indices 0, 1 and the list [1.0, 0.5]. An empty
                    // array gives an empty list, not null.
                    IntRange indices = RangesKt.until(0, array.length());
                    coefficients = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator it = indices.iterator();
                    while (it.hasNext()) {
                        int i = ((IntIterator) it).nextInt();
                        // getDouble also accepts numeric strings such as "0.5"; any other value
                        // throws JSONException and stops the parse.
                        Double item = array.getDouble(i);
                        coefficients.add(item);
                    }
                }
                return new UnitPricing(mode, coefficients);
            } else {
                throw new IllegalArgumentException(("Expected the field `mode` to be a valid `Mode` enum value but got `" + ((JSONObject) obj).get("mode") + "`").toString());
            }
        } else {
            String simpleName = ClassNameUtils.getSimpleClassName(obj);
            throw new IllegalArgumentException(("Expected a JSONObject for UnitPricing but got " + simpleName).toString());
        }
    }
}
