/*
 * Copies three optional fields from a JSONObject into a CacheConfig: cache size, threshold and the
 * force-waterfall-launch flag. A field stays null when its key is missing or JSON null. Input that
 * is not a JSONObject raises IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CacheConfigParser {

    @NotNull
    public static CacheConfig parse(@NotNull Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            Integer cacheSize;
            if (((JSONObject) obj).isNull("cache_size")) {
                cacheSize = null;
            } else {
                // getInt converts numeric values and numeric strings; anything else throws
                // JSONException and stops the parse.
                cacheSize = ((JSONObject) obj).getInt("cache_size");
            }
            Double threshold;
            if (((JSONObject) obj).isNull("threshold")) {
                threshold = null;
            } else {
                threshold = ((JSONObject) obj).getDouble("threshold");
            }
            Boolean forceWaterfallLaunch;
            if (((JSONObject) obj).isNull("force_waterfall_launch")) {
                forceWaterfallLaunch = null;
            } else {
                // A value that getBoolean cannot read as a boolean throws JSONException, so the
                // result is never a half-built config.
                forceWaterfallLaunch = ((JSONObject) obj).getBoolean("force_waterfall_launch");
            }
            return new CacheConfig(cacheSize, threshold, forceWaterfallLaunch);
        } else {
            String simpleName = ClassNameUtils.getSimpleClassName(obj);
            throw new IllegalArgumentException(("Expected a JSONObject for CacheConfig but got " + simpleName).toString());
        }
    }
}
