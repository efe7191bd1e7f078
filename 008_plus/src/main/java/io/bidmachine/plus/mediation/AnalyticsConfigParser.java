/*
 * Parses analytics JSON into an AnalyticsConfig whose only field is the monitors list. Each array
 * element goes through MonitorConfigParser.parse in index order.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AnalyticsConfigParser {
    public static AnalyticsConfig parse(Object value) {
        if (value instanceof JSONObject) {
            ArrayList monitors;
            final JSONObject o = (JSONObject) value;
            // An absent or JSON-null monitors key gives null, while an empty array gives an empty
            // list, so the two cases stay distinct.
            if (o.isNull("monitors")) {
                monitors = null;
            } else {
                // getJSONArray throws JSONException when monitors is present but not an array.
                final JSONArray jsonArray = o.getJSONArray("monitors");
                IntRange indices = RangesKt.until(0, jsonArray.length());
                ArrayList list = new ArrayList(
                        CollectionsKt.collectionSizeOrDefault(
                                indices, 10));
                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    int index = ((IntIterator) iterator).nextInt();
                    int stability = MonitorConfig.STABILITY;
                    list.add(MonitorConfigParser.parse(jsonArray.get(index)));
                }
                monitors = list;
            }
            return new AnalyticsConfig(monitors);
        } else {
            // Any input that isn't a JSONObject, null included, is rejected here.
            throw new IllegalArgumentException("Expected a JSONObject for AnalyticsConfig but got " + ClassNames.simpleNameOf(value));
        }
    }
}
