/*
 * Builds an AdUnitConfig from a JSONObject with an optional ad_format string and an optional
 * custom_params object. Every value in custom_params must be a string, and the entries are kept in
 * key-iteration order. Wrongly typed values raise JSONException, and input that is not a
 * JSONObject raises IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUnitConfigParser {

    @NotNull
    public static AdUnitConfig parse(@NotNull Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            String adFormat;
            Object obj2;
            if (((JSONObject) obj).isNull("ad_format")) {
                adFormat = null;
            } else {
                // The raw value is read with get, not getString, so a number such as 5 becomes
                // null here and is rejected below instead of being turned into text.
                Object obj3 = ((JSONObject) obj).get("ad_format");
                if (!(obj3 instanceof String)) {
                    obj3 = null;
                }
                adFormat = (String) obj3;
                if (adFormat == null) {
                    throw new JSONException("Field `ad_format` must be a String");
                }
            }
            Map custom_params;
            if (((JSONObject) obj).isNull("custom_params")) {
                custom_params = null;
            } else {
                final JSONObject object = ((JSONObject) obj).getJSONObject("custom_params");
                Sequence keys = SequencesKt.asSequence(object.keys());
                // A LinkedHashMap keeps entries in the order keys() returned them. An empty
                // custom_params object gives an empty map, not null.
                custom_params = new LinkedHashMap();
                Iterator it = keys.iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    obj2 = object.get(key);
                    // Numbers, booleans, nested objects and JSON null all fail this check. The
                    // first bad value aborts the whole parse with JSONException.
                    if (!(obj2 instanceof String)) {
                        obj2 = null;
                    }
                    String str = (String) obj2;
                    if (str != null) {
                        custom_params.put(key, str);
                    } else {
                        throw new JSONException("Field `custom_params` value must be a String");
                    }
                }
            }
            // Either argument may be null when its key was missing or JSON null.
            return new AdUnitConfig(adFormat, custom_params);
        } else {
            String simpleName = ClassNameUtils.getSimpleClassName(obj);
            throw new IllegalArgumentException(("Expected a JSONObject for AdUnitConfig but got " + simpleName).toString());
        }
    }
}
