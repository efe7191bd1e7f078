/*
 * Parses the top-level networks JSON into an AdNetworksConfig holding an optional loading timeout
 * in milliseconds and an optional list of network entries. Each entry is parsed by
 * AdNetworkConfigParser in array order.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdNetworksConfigParser {
    public static AdNetworksConfig parse(Object value) {
        if (!(value instanceof JSONObject)) {
            throw new IllegalArgumentException("Expected a JSONObject for AdNetworksConfig but got " + ClassNames.simpleNameOf(value));
        } else {
            JSONObject networksObj = (JSONObject) value;
            Integer loadingTimeout;
            if (networksObj.isNull("loading_timeout_ms")) {
                loadingTimeout = null;
            } else {
                // A missing or JSON-null key leaves the timeout null, with no default. getInt
                // throws JSONException when the value can't be read as a number.
                loadingTimeout = networksObj.getInt("loading_timeout_ms");
            }

            // Stays null when networks is absent or JSON null, whereas an empty array gives an
            // empty list.
            ArrayList networksArr = null;
            if (!networksObj.isNull("networks")) {
                JSONArray jarray = networksObj.getJSONArray("networks");
                Iterable iterable = RangesKt.until(0, jarray.length());
                ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    int i = ((IntIterator) iterator).nextInt();
                    int stability = AdNetworkConfig.STABILITY;
                    // A failure in any entry propagates and aborts the parse; no partial list is
                    // returned.
                    Object item = jarray.get(i);
                    list.add(AdNetworkConfigParser.parse(item));
                }
                networksArr = list;
            }

            return new AdNetworksConfig(loadingTimeout, networksArr);
        }
    }
}
