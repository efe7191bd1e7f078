/*
 * Builds a LoopConfig from a JSONObject after checking its required keys. delay_strategy must
 * resolve through DelayStrategyFinder.findIgnoreCase, or an IllegalArgumentException is thrown.
 * frequency_ms, delays_ms and backoff_after are optional integers.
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

/**
 * Parser for [LoopConfig] objects from JSON data.
 * Decodes and validates looping configurations from a JSONObject,
 * including delay strategy and related fields.
 */
public abstract class LoopParser {

    public static LoopConfig parseLoop(Object jsonData) throws JSONException {
        if (!(jsonData instanceof JSONObject)) {
            throw new IllegalArgumentException(("Expected a JSONObject for Loop but got " + ClassNameUtils.getSimpleClassName(jsonData)).toString());
        }
        // has only checks presence, so a required key set to JSON null passes here and must then
        // fail or succeed in the step that reads it.
        for (String keyToCheck : LoopConfig.delayStrategyKeys) {
            if (!((JSONObject) jsonData).has(keyToCheck)) {
                throw new IllegalArgumentException(("The required field `" + keyToCheck + "` is missing for Loop").toString());
            }
        }
        JSONObject obj = (JSONObject) jsonData;
        DelayStrategyFinder loopDelayStrategyFinder = DelayStrategyFinder.INSTANCE;
        Object delayStrategyValue = obj.get("delay_strategy");
        loopDelayStrategyFinder.getClass();
        LoopHolder delayStrategy = DelayStrategyFinder.findIgnoreCase(delayStrategyValue);
        if (delayStrategy == null) {
            throw new IllegalArgumentException(("Expected the field `delay_strategy` to be a valid `LoopDelayStrategy` enum value but got `" + obj.get("delay_strategy") + "`").toString());
        }
        // Absent or JSON null gives null. getInt truncates fractions and accepts numeric strings,
        // e.g. "250" becomes 250, while non-numeric text throws JSONException.
        Integer frequencyMs = (obj.isNull("frequency_ms") ? null : Integer.valueOf(obj.getInt("frequency_ms")));
        ArrayList delaysMs;
        // A null delays_ms and an empty array differ: the first gives null, the second an empty
        // list.
        if (obj.isNull("delays_ms")) {
            delaysMs = null;
        } else {
            JSONArray jsonArray = obj.getJSONArray("delays_ms");
            IntRange delaysMsIndices = RangesKt.until(0, jsonArray.length());
            ArrayList delays = new ArrayList(CollectionsKt.collectionSizeOrDefault(delaysMsIndices, 10));
            Iterator indexIterator = delaysMsIndices.iterator();
            while (indexIterator.hasNext()) {
                int index = ((IntIterator) indexIterator).nextInt();
                // Delays keep array order, so [500, 1000.7] gives [500, 1000]; one bad element
                // aborts the whole parse with JSONException.
                delays.add(Integer.valueOf(jsonArray.getInt(index)));
            }
            delaysMs = delays;
        }
        // Read the same way as frequency_ms.
        Integer backoffAfter = (obj.isNull("backoff_after") ? null : Integer.valueOf(obj.getInt("backoff_after")));
        return new LoopConfig(delayStrategy, frequencyMs, delaysMs, backoffAfter);
    }
}
