/*
 * Builds a MediationUnit from JSON after checking that every name in MediationUnit.REQUIRED_FIELDS
 * is present. demand_id, uid, price, extra and timeout_ms are read without a null check. The
 * remaining fields may be missing or JSON null and then become null.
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

    /**
     * Parses a {@code MediationUnit} value from its JSON representation.
     *
     * @throws IllegalArgumentException if the value is not a JSONObject or a required field is missing.
     * @throws JSONException if any field fails validation.
     */
    public static MediationUnit parseMediationUnit(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            for (String field : (HashSet<String>) MediationUnit.REQUIRED_FIELDS) {
                if (!((JSONObject) value).has(field)) {
                    String msg = "The required field `" + field + "` is missing for MediationUnit";
                    throw new IllegalArgumentException(msg.toString());
                }
            }
            JSONObject obj = (JSONObject) value;
            Object demandIdValue = obj.get("demand_id");
            // The demand id must be an actual String; other types are rejected, not converted.
            String demandId = demandIdValue instanceof String ? (String) demandIdValue : null;
            if (demandId == null) {
                throw new JSONException("Field `demand_id` must be a String");
            }
            // getLong and getDouble accept numbers and numeric strings, so "7" reads as 7, and 2.9
            // read as uid becomes 2.
            long uid = obj.getLong("uid");
            double price = obj.getDouble("price");
            JSONObject extraObject = obj.getJSONObject("extra");
            Sequence keys = SequencesKt.asSequence(extraObject.keys());
            // Extra values are copied with whatever JSON type they hold, in the key iterator's
            // order; nested objects and arrays stay as JSON values.
            LinkedHashMap<String, Object> extra = new LinkedHashMap<>();
            for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                extra.put(key, extraObject.get(key));
            }
            // Optional fields use isNull, so a missing key and JSON null both give null. A present
            // value of the wrong type makes the typed getter throw JSONException. A fractional
            // timeout_ms such as 1500.7 is cut to 1500 by getInt.
            return new MediationUnit(
                demandId,
                uid,
                price,
                extra,
                obj.getInt("timeout_ms"),
                obj.isNull("pricing") ? null : PricingParser.parsePricing(obj.get("pricing")),
                obj.isNull("should_always_be_exposed") ? null : (Boolean) obj.getBoolean("should_always_be_exposed"),
                obj.isNull("notify_on_loaded") ? null : (Boolean) obj.getBoolean("notify_on_loaded"),
                obj.isNull("max_live_instances") ? null : (Integer) obj.getInt("max_live_instances")
            );
        } else {
            String msg = "Expected a JSONObject for MediationUnit but got " + TypeNames.simpleNameOf(value);
            throw new IllegalArgumentException(msg.toString());
        }
    }
}
