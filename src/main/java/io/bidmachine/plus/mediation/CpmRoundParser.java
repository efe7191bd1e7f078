/*
 * Turns a JSONObject into a CpmRound, checking required keys first, then resolving type and
 * execution through their lookups. Each entry of units is parsed with MediationUnitParser, and the
 * optional id, round_timeout_ms, pricefloor and extra fields are read. Shape and enum problems
 * raise IllegalArgumentException, while wrong field types raise JSONException from the typed
 * getters or the id check, so callers must handle both.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for [CpmRound] objects from JSON data.
 * Decodes and checks the structure of CPM (Cost Per Mille) round information from a JSONObject.
 */
public abstract class CpmRoundParser {

    public static CpmRound parseCpmRound(Object jsonData) throws JSONException {
        if (!(jsonData instanceof JSONObject)) {
            throw new IllegalArgumentException(("Expected a JSONObject for CpmRound but got " + ClassNameUtils.getSimpleClassName(jsonData)).toString());
        }
        for (String keyToCheck : CpmRound.requiredKeys) {
            if (!((JSONObject) jsonData).has(keyToCheck)) {
                throw new IllegalArgumentException(("The required field `" + keyToCheck + "` is missing for CpmRound").toString());
            }
        }
        JSONObject obj = (JSONObject) jsonData;
        TypeLookup typeLookup = TypeLookup.INSTANCE;
        Object typeValue = obj.get("type");
        typeLookup.getClass();
        AdNetworkType type = TypeLookup.findByName(typeValue);
        // A null lookup result means the value matched no AdNetworkType; the message echoes the
        // raw value.
        if (type == null) {
            throw new IllegalArgumentException(("Expected the field `type` to be a valid `Type` enum value but got `" + obj.get("type") + "`").toString());
        }
        RoundTypeResolver resolver = RoundTypeResolver.INSTANCE;
        Object executionValue = obj.get("execution");
        resolver.getClass();
        RoundType execution = RoundTypeResolver.findByValue(executionValue);
        if (execution == null) {
            throw new IllegalArgumentException(("Expected the field `execution` to be a valid `RoundExecution` enum value but got `" + obj.get("execution") + "`").toString());
        }
        JSONArray jsonArray = obj.getJSONArray("units");

        // Units are parsed in array order into a list sized to the array, and an empty array gives
        // an empty list. A non-array units value makes getJSONArray throw JSONException.
        IntRange unitsArrayIndices = RangesKt.until(0, jsonArray.length());
        ArrayList units = new ArrayList(CollectionsKt.collectionSizeOrDefault(unitsArrayIndices, 10));
        Iterator indexIterator = unitsArrayIndices.iterator();
        while (indexIterator.hasNext()) {
            int index = ((IntIterator) indexIterator).nextInt();
            units.add(MediationUnitParser.parse(jsonArray.get(index)));
        }
        String id;
        // isNull is true both for a missing key and for JSON null, so either gives a null id; a
        // number such as 42 is rejected rather than converted.
        if (obj.isNull("id")) {
            id = null;
        } else {
            Object idValue = obj.get("id");
            id = idValue instanceof String ? (String) idValue : null;
            if (id == null) {
                throw new JSONException("Field `id` must be a String");
            }
        }
        // getInt truncates fractions, e.g. 1500.9 becomes 1500, and also accepts numeric strings;
        // pricefloor is read the same way through getDouble.
        Integer roundTimeoutMs = (obj.isNull("round_timeout_ms") ? null : Integer.valueOf(obj.getInt("round_timeout_ms")));
        Double priceFloor = (obj.isNull("pricefloor") ? null : Double.valueOf(obj.getDouble("pricefloor")));

        LinkedHashMap extra;
        if (obj.isNull("extra")) {
            extra = null;
        } else {
            // A non-object extra makes getJSONObject throw JSONException. Otherwise every key is
            // copied with its raw value, nested objects and arrays included, in the order keys()
            // yields them.
            JSONObject extraObject = obj.getJSONObject("extra");
            extra = new LinkedHashMap();
            Iterator keyIterator = SequencesKt.asSequence(extraObject.keys()).iterator();
            while (keyIterator.hasNext()) {
                Object name = keyIterator.next();
                extra.put(name, extraObject.get((String) name));
            }
        }
        return new CpmRound(type, execution, units, id, roundTimeoutMs, priceFloor, extra);
    }
}
