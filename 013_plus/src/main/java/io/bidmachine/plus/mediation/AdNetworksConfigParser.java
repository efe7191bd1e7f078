/*
 * Parses an AdNetworksConfig from a JSONObject. It reads an optional loading timeout and an
 * optional array of network entries, and hands each entry to AdNetworkConfigParser.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworksConfigParser {
    public static AdNetworksConfig fromJson(Object obj) throws JSONException {
        List list;
        Integer loadingTimeoutMs;
        if (obj instanceof JSONObject) {
            JSONObject object = (JSONObject) obj;
            // A missing key and a JSON null both give a null timeout. A present value that getInt
            // cannot convert throws JSONException.
            if (object.isNull("loading_timeout_ms")) {
                loadingTimeoutMs = null;
            } else {
                loadingTimeoutMs = Integer.valueOf(object.getInt("loading_timeout_ms"));
            }
            if (object.isNull("networks")) {
                list = null;
            } else {
                JSONArray jsonArray = object.getJSONArray("networks");
                // Walks indices 0 until length, so [] yields an empty list rather than null. The
                // list is presized to the array length.
                IntRange indices = RangesKt.until(0, jsonArray.length());

                ArrayList collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));

                Iterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    collection.add(AdNetworkConfigParser.fromJson(jsonArray.get(((IntIterator) iterator).nextInt())));
                }
                list = collection;
            }
            return new AdNetworksConfig(loadingTimeoutMs, list);
        }
        // Any input that is not a JSONObject ends here, including null.
        throw new IllegalArgumentException("Expected a JSONObject for AdNetworksConfig but got " + JsonTypes.describe(obj));
    }
}
