/*
 * Turns a JSONObject into a CpmRound. It first checks the required field names, then resolves the
 * type and execution enums and parses every unit through RoundItemParser. Finally it reads the
 * optional id, round timeout, price floor and extra map. The first invalid field stops parsing
 * with an exception that names it.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CpmRoundParser {

    public static CpmRound parse(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            for (String requiredKey : (HashSet<String>) CpmRound.REQUIRED_FIELDS) {
                if (((JSONObject) value).has(requiredKey)) {
                    continue;
                }
                throw new IllegalArgumentException("The required field `" + requiredKey + "` is missing for CpmRound");
            }
            JSONObject json = (JSONObject) value;
            // A null result means the name matched no CpmRoundType and leads to the
            // IllegalArgumentException below. The same pattern applies to execution.
            CpmRoundType type = CpmRoundTypeLookup.findByName(json.get("type"));
            if (type != null) {
                RoundExecution execution = SequentialExecutionDefaults.findByName(json.get("execution"));
                if (execution != null) {
                    // units is read as a required array. One element that RoundItemParser rejects
                    // fails the whole round, and an empty array gives an empty list.
                    JSONArray unitsArray = json.getJSONArray("units");
                    ArrayList units = new ArrayList<>(unitsArray.length());
                    for (int index = 0; index < unitsArray.length(); index++) {
                        units.add(RoundItemParser.parse(unitsArray.get(index)));
                    }
                    String id;
                    // isNull is true both for an absent key and for JSON null, so either gives a
                    // null id. Only a present non-String value, such as 7, throws.
                    if (json.isNull("id")) {
                        id = null;
                    } else {
                        Object idValue = json.get("id");
                        id = idValue instanceof String ? (String) idValue : null;
                        if (id == null) {
                            throw new JSONException("Field `id` must be a String");
                        }
                    }
                    // Same absent-or-null rule. A value of 3000 or "3000" gives 3000, while "abc"
                    // makes getInt throw.
                    Integer timeout = json.isNull("round_timeout_ms") ? null : json.getInt("round_timeout_ms");
                    // getDouble also accepts numeric strings, so "0.5" gives 0.5.
                    Double floor = json.isNull("pricefloor") ? null : json.getDouble("pricefloor");
                    LinkedHashMap extra;
                    // Entries keep the object's key iteration order, and values are stored raw.
                    // Nested objects therefore stay JSONObject, and JSON null stays
                    // JSONObject.NULL.
                    if (json.isNull("extra")) {
                        extra = null;
                    } else {
                        JSONObject extraObject = json.getJSONObject("extra");
                        extra = new LinkedHashMap<>();
                        Iterator<String> keys = extraObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            extra.put(key, extraObject.get(key));
                        }
                    }
                    return new CpmRound(type, execution, units, id, timeout, floor, extra);
                }
                throw new IllegalArgumentException(
                        "Expected the field `execution` to be a valid `RoundExecution` enum value but got `"
                                + json.get("execution") + "`");
            }
            throw new IllegalArgumentException(
                    "Expected the field `type` to be a valid `Type` enum value but got `" + json.get("type") + "`");
        }
        throw new IllegalArgumentException("Expected a JSONObject for CpmRound but got " + TypeDescriber.describe(value));
    }

}
