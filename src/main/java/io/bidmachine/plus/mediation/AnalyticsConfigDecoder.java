/*
 * Converts a parsed JSON value into an AnalyticsConfig and hands each entry of the optional
 * `monitors` array to MonitorConfigParser in array order. Any value other than a JSONObject is
 * rejected with IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsConfigDecoder {

    public static AnalyticsConfig decodeAnalyticsConfig(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) obj;
            ArrayList<MonitorConfig> monitors = null;
            // isNull is true both when the key is absent and when it holds JSON null, so in either
            // case monitors stays null rather than becoming an empty list. An empty array gives an
            // empty list.
            if (!jsonObject.isNull("monitors")) {
                JSONArray jsonArray = jsonObject.getJSONArray("monitors");
                IntRange intRange = RangesKt.until(0, jsonArray.length());
                // IntRange is not a Collection, so collectionSizeOrDefault returns its default and
                // the initial capacity is 10 whatever the array length is; the list still grows as
                // needed.
                ArrayList<MonitorConfig> monitorsList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(intRange, 10));
                for (int it : intRange) {
                    monitorsList.add(MonitorConfigParser.parseMonitorConfig(jsonArray.get(it)));
                }
                monitors = monitorsList;
            }
            return new AnalyticsConfig(monitors);
        }
        throw new IllegalArgumentException(("Expected a JSONObject for AnalyticsConfig but got " + ClassNameUtils.getSimpleClassName(obj)).toString());
    }
}
