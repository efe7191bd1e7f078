/*
 * Parses a JSON object into a MediationUnit. Every name in MediationUnit.knownKeys must be present
 * before any field is read. demand_id, uid, price, extra and timeout_ms are read with calls that
 * throw JSONException when they fail. pricing, should_always_be_exposed, notify_on_loaded and
 * max_live_instances are optional and become null when missing or JSON null. The nested pricing
 * object goes to PricingConfigParser.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediationUnitParser {
    public static MediationUnit parse(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Iterator it = ((HashSet) MediationUnit.knownKeys).iterator();
            while (it.hasNext()) {
                String knownKey = (String) it.next();
                // has is true even for a JSON-null value, so this check alone doesn't rule out
                // nulls. A null demand_id still fails the String check below.
                if (!((JSONObject) value).has(knownKey)) {
                    throw new IllegalArgumentException(
                            "The required field `" + knownKey + "` is missing for MediationUnit"
                    );
                }
            }
            final JSONObject o = (JSONObject) value;
            Object op = o.get("demand_id");
            String string = (op instanceof String)
                    ? (String) op
                    : null;
            if (string == null) {
                throw new JSONException("Field `demand_id` must be a String");
            }
            // getLong and getDouble throw JSONException when the value can't be read as a number.
            long uid = o.getLong("uid");
            double price = o.getDouble("price");
            final JSONObject extraObject = o.getJSONObject("extra");
            Sequence s = SequencesKt.asSequence(extraObject.keys());
            // extra values are copied without any type check, so nested objects, arrays and
            // JSONObject.NULL enter the map as they are. Key order follows the iterator.
            final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            for (Iterator keys = s.iterator(); keys.hasNext();) {
                String key = (String) keys.next();
                Object value1 = extraObject.get(key);
                map.put(key, value1);
            }
            // timeout_ms has no null fallback, unlike max_live_instances.
            int timeoutMs = o.getInt("timeout_ms");
            PricingConfig r;
            if (o.isNull("pricing")) {
                r = null;
            } else {
                HashSet pricingKeys = PricingConfig.knownKeys;
                r = PricingConfigParser.parse(o.get("pricing"));
            }
            // isNull runs first, so a missing key and an explicit null both give null, and
            // getBoolean or getInt only run on a present value.
            Boolean alwaysExposed = o.isNull("should_always_be_exposed") ? null : o.getBoolean("should_always_be_exposed");
            Boolean notifyOnLoaded = o.isNull("notify_on_loaded") ? null : o.getBoolean("notify_on_loaded");
            Integer maxLiveInstances = o.isNull("max_live_instances") ? null : o.getInt("max_live_instances");
            return new MediationUnit(string, uid, price, map, timeoutMs, r, alwaysExposed, notifyOnLoaded, maxLiveInstances);
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for MediationUnit but got " + ClassNames.simpleNameOf(value));
        }
    }
}
