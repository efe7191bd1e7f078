/*
 * Turns a JSONObject into StopConditions. Every key in StopConditions.knownKeys must be present,
 * mode is resolved by ModeParser, and each element of the conditions array is parsed in order by
 * StopConditionParser.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StopConditionsParser {
    public static StopConditions parseStopConditions(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            for (String key : StopConditions.knownKeys) {
                if (!((JSONObject) obj).has(key)) {
                    throw new IllegalArgumentException(("The required field `" + key + "` is missing for StopConditions").toString());
                }
            }
            JSONObject json = (JSONObject) obj;
            // A null from ModeParser means the mode was not recognised, which ends in the
            // IllegalArgumentException below quoting the raw value.
            StopMode mode = ModeParser.parse(json.get("mode"));
            if (mode != null) {
                // getJSONArray throws JSONException when conditions is not an array.
                JSONArray conditionsArray = json.getJSONArray("conditions");
                // The range runs from 0 up to but not including the length, so an empty array
                // yields an empty conditions list.
                IntRange indices = RangesKt.until(0, conditionsArray.length());
                ArrayList conditions = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                Iterator<Integer> iterator = indices.iterator();
                while (iterator.hasNext()) {
                    int index = ((IntIterator) iterator).nextInt();
                    conditions.add(StopConditionParser.parseStopCondition(conditionsArray.get(index)));
                }
                return new StopConditions(mode, conditions);
            }
            throw new IllegalArgumentException(("Expected the field `mode` to be a valid `Mode` enum value but got `" + json.get("mode") + "`").toString());
        }
        throw new IllegalArgumentException(("Expected a JSONObject for StopConditions but got " + ClassNameUtils.getSimpleClassName(obj)).toString());
    }
}
