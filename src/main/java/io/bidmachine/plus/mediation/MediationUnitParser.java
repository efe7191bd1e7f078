/*
 * Builds a MediationUnit from a JSONObject. It first checks that every name in
 * MediationUnit.unitKeys is present. It then reads the demand id, uid, price, extra map and
 * timeout, plus the optional pricing, exposure, notify and live-instance fields, and hands pricing
 * to UnitPricingParser. Missing required keys and input that is not a JSONObject raise
 * IllegalArgumentException. Values of the wrong type raise JSONException from the typed getters.
 */
package io.bidmachine.plus.mediation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.sequences.SequencesKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediationUnitParser {

    @NotNull
    public static MediationUnit parse(@NotNull Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            // Presence is checked before anything is read, so the error names the first missing
            // field in unitKeys order. has() is also true for JSON null, and such a value then
            // fails in the typed getters below.
            for (String field : MediationUnit.unitKeys) {
                if (!((JSONObject) obj).has(field)) {
                    throw new IllegalArgumentException("The required field `" + field + "` is missing for MediationUnit");
                }
            }
            Object demand_id = ((JSONObject) obj).get("demand_id");
            // A demand id that is not a string, such as a number, is rejected instead of being
            // converted.
            if (!(demand_id instanceof String)) {
                demand_id = null;
            }
            String demand_id2 = (String) demand_id;
            if (demand_id2 != null) {
                long uid = ((JSONObject) obj).getLong("uid");
                double price = ((JSONObject) obj).getDouble("price");
                // Every extra value is copied raw: nested objects and arrays stay as org.json
                // objects, and JSON null stays as JSONObject.NULL. Entries keep key order, and an
                // empty extra gives an empty map.
                final JSONObject extraObject = ((JSONObject) obj).getJSONObject("extra");
                LinkedHashMap custom = new LinkedHashMap();
                Iterator it = SequencesKt.asSequence(extraObject.keys()).iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object obj2 = extraObject.get(key);
                    custom.put(key, obj2);
                }
                int timeout_ms = ((JSONObject) obj).getInt("timeout_ms");
                UnitPricing pricing;
                // Pricing is null when the key is missing or JSON null. Otherwise
                // UnitPricingParser may throw IllegalArgumentException for missing keys or an
                // unknown mode.
                if (((JSONObject) obj).isNull("pricing")) {
                    pricing = null;
                } else {
                    Object obj3 = UnitPricing.requiredKeys;
                    Object raw = ((JSONObject) obj).get("pricing");
                    pricing = UnitPricingParser.parse(raw);
                }
                Boolean should_always_be_exposed;
                // These optional fields stay null rather than false when absent, so MediationUnit
                // can tell "not set" apart from an explicit false.
                if (((JSONObject) obj).isNull("should_always_be_exposed")) {
                    should_always_be_exposed = null;
                } else {
                    should_always_be_exposed = ((JSONObject) obj).getBoolean("should_always_be_exposed");
                }
                Boolean notify_on_loaded;
                if (((JSONObject) obj).isNull("notify_on_loaded")) {
                    notify_on_loaded = null;
                } else {
                    notify_on_loaded = ((JSONObject) obj).getBoolean("notify_on_loaded");
                }
                Integer max_live_instances;
                if (((JSONObject) obj).isNull("max_live_instances")) {
                    max_live_instances = null;
                } else {
                    max_live_instances = ((JSONObject) obj).getInt("max_live_instances");
                }
                return new MediationUnit(demand_id2, uid, price, custom, timeout_ms, pricing, should_always_be_exposed, notify_on_loaded, max_live_instances);
            } else {
                throw new JSONException("Field `demand_id` must be a String");
            }
        } else {
            String simpleName = ClassNameUtils.getSimpleClassName(obj);
            throw new IllegalArgumentException(("Expected a JSONObject for MediationUnit but got " + simpleName).toString());
        }
    }
}
