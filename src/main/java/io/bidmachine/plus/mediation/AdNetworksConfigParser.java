/*
 * Builds an AdNetworksConfig from a JSONObject. It reads an optional loading timeout and turns
 * each element of an optional networks array into an AdNetworkConfig through
 * AdNetworkConfigParser, keeping the array's order. Any input that is not a JSONObject is rejected
 * with IllegalArgumentException.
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

public abstract class AdNetworksConfigParser {

    @NotNull
    public static AdNetworksConfig parse(@NotNull Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            Integer loadingTimeoutMs;
            // isNull is true both for a missing key and for JSON null, so either case gives a null
            // timeout. getInt throws JSONException for a value it cannot convert.
            if (((JSONObject) obj).isNull("loading_timeout_ms")) {
                loadingTimeoutMs = null;
            } else {
                loadingTimeoutMs = ((JSONObject) obj).getInt("loading_timeout_ms");
            }
            List networks;
            if (((JSONObject) obj).isNull("networks")) {
                networks = null;
            } else {
                final JSONArray array = ((JSONObject) obj).getJSONArray("networks");
                // until(0, length) covers indices 0 to length-1, so 3 entries give 0, 1, 2. An
                // empty array gives an empty list, not null.
                IntRange indices = RangesKt.until(0, array.length());
                networks = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator it = indices.iterator();
                while (it.hasNext()) {
                    int index = ((IntIterator) it).nextInt();
                    Object item = array.get(index);
                    // An error from any element propagates out of parse, so a partly built list is
                    // never returned.
                    AdNetworkConfig parsed = AdNetworkConfigParser.parse(item);
                    networks.add(parsed);
                }
            }
            return new AdNetworksConfig(loadingTimeoutMs, networks);
        } else {
            // The message names the class of the rejected object to help trace bad input.
            String simpleName = ClassNameUtils.getSimpleClassName(obj);
            throw new IllegalArgumentException(("Expected a JSONObject for AdNetworksConfig but got " + simpleName).toString());
        }
    }
}
