/*
 * Decodes one RTB round description from a JSON value into an RtbRound. It checks every key in
 * RtbRound.BASE_KEYS, resolves type and execution through lookups, and reads the token timeout and
 * a list of demand strings. It then fills four optional fields: id, round_timeout_ms, pricefloor
 * and extra. An absent key and a JSON null both leave an optional field null, and input that is
 * not a JSONObject is rejected with IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RtbRoundDecoder {

    public static RtbRound decodeRtbRound(Object obj) throws JSONException {
        JSONObject jsonObject;
        AdSource type;
        Execution execution;
        int tokenTimeoutMs;
        ArrayList<String> demands;
        String id;
        Integer roundTimeoutMs;
        LinkedHashMap<String, Object> extra;
        if (obj instanceof JSONObject) {
            for (String key : RtbRound.BASE_KEYS) {
                if (!((JSONObject) obj).has(key)) {
                    throw new IllegalArgumentException(("The required field `" + key + "` is missing for RtbRound").toString());
                }
            }
            AdSourceLookup typeLookup = AdSourceLookup.INSTANCE;
            jsonObject = (JSONObject) obj;
            Object typeValue = jsonObject.get("type");
            typeLookup.getClass();
            // fromString returns null for a value it cannot map, and the error below quotes that
            // raw value.
            type = AdSourceLookup.fromString(typeValue);
            if (type == null) {
                throw new IllegalArgumentException(("Expected the field `type` to be a valid `Type` enum value but got `" + jsonObject.get("type") + "`").toString());
            }
            StyleLookup executionLookup = StyleLookup.INSTANCE;
            Object executionValue = jsonObject.get("execution");
            executionLookup.getClass();
            // Execution is resolved the same way as type; an unrecognised name returns null and is
            // reported as an invalid Execution.
            execution = StyleLookup.findByName(executionValue);
            if (execution == null) {
                throw new IllegalArgumentException(("Expected the field `execution` to be a valid `Execution` enum value but got `" + jsonObject.get("execution") + "`").toString());
            }
            // token_timeout_ms is required, and getInt throws JSONException for a value it cannot
            // turn into an int.
            tokenTimeoutMs = jsonObject.getInt("token_timeout_ms");
            JSONArray jsonArray = jsonObject.getJSONArray("demands");
            IntRange intRange = RangesKt.until(0, jsonArray.length());
            demands = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(intRange, 10));
            // Demand order is kept. Each item must be a JSON string, so a number or a nested
            // object aborts the whole decode; an empty array gives an empty list.
            for (int i : intRange) {
                Object item = jsonArray.get(i);
                String demand = item instanceof String ? (String) item : null;
                if (demand == null) {
                    throw new JSONException("Array item must be a String");
                }
                demands.add(demand);
            }
            id = null;
            // Unlike the required fields, id is read only when it is present and not JSON null,
            // but when it is present it must still be a string.
            if (!jsonObject.isNull("id")) {
                Object idValue = jsonObject.get("id");
                String str = idValue instanceof String ? (String) idValue : null;
                if (str == null) {
                    throw new JSONException("Field `id` must be a String");
                }
                id = str;
            }
            roundTimeoutMs = null;
            if (!jsonObject.isNull("round_timeout_ms")) {
                // The timeout and the floor are boxed, so a value of 0 stays distinct from a
                // missing one.
                roundTimeoutMs = jsonObject.getInt("round_timeout_ms");
            }
            Double price = null;
            if (!jsonObject.isNull("pricefloor")) {
                price = jsonObject.getDouble("pricefloor");
            }
            extra = null;
            if (!jsonObject.isNull("extra")) {
                // getJSONObject throws JSONException when extra is present but is not an object.
                JSONObject extraObject = jsonObject.getJSONObject("extra");
                // Copies each key of extra with its raw value into a LinkedHashMap, which keeps
                // the iteration order of keys(). Nested objects and arrays stay as JSON types, and
                // a JSON null is stored as JSONObject.NULL rather than as Java null.
                Sequence sequence = SequencesKt.asSequence(extraObject.keys());
                LinkedHashMap destination = new LinkedHashMap();
                for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
                    Object element = iterator.next();
                    Object value = extraObject.get((String) element);
                    destination.put(element, value);
                }
                extra = destination;
            }
            return new RtbRound(type, execution, tokenTimeoutMs, demands, id, roundTimeoutMs, price, extra);
        }
        throw new IllegalArgumentException(("Expected a JSONObject for RtbRound but got " + ClassNameUtils.getSimpleClassName(obj)).toString());
    }
}
