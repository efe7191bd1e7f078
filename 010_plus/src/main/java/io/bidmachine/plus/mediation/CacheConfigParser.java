/*
 * Turns a JSON value into a CacheConfig by reading cache_size, threshold and
 * force_waterfall_launch, and throws IllegalArgumentException for anything that is not a
 * JSONObject.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONObject;

/**
 * Deserializer for [CacheConfig]. Each field extracted directly from the JSON object.
 */
public abstract class CacheConfigParser {
    public static CacheConfig parseCacheConfig(Object json) {
        if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;
            // isNull is true for both an absent key and an explicit JSON null, so each field
            // becomes null in either case and is read only when a value is present.
            Integer cacheSize = obj.isNull("cache_size") ? null : obj.getInt("cache_size");
            Double threshold = obj.isNull("threshold") ? null : obj.getDouble("threshold");
            Boolean forceWaterfallLaunch = obj.isNull("force_waterfall_launch") ? null : obj.getBoolean("force_waterfall_launch");
            return new CacheConfig(cacheSize, threshold, forceWaterfallLaunch);
        } else {
            String message = "Expected a JSONObject for CacheConfig but got " + TypeDescriber.describe(json);
            throw new IllegalArgumentException(message.toString());
        }
    }
}
