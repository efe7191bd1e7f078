/*
 * Decodes a JSON value into a GateCondition. It first checks that every key in
 * GateCondition.conditionKeys is present, then reads id, type and from, and passes each element of
 * the cases array to GateCaseParser in order. A missing key or an unknown type value raises
 * IllegalArgumentException, while a string field of the wrong JSON type raises JSONException
 * naming that field.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GateConditionDecoder {
    public static GateCondition decodeGateCondition(Object obj) throws JSONException {
        JSONObject jsonObject;
        String id;
        GateType type;
        String from;
        if (obj instanceof JSONObject) {
            // Presence is checked before any field is read, so a missing key is reported by name
            // instead of failing inside get. A key that holds JSON null still passes this check.
            for (String string : GateCondition.conditionKeys) {
                if (!((JSONObject) obj).has(string)) {
                    throw new IllegalArgumentException(("The required field `" + string + "` is missing for GateCondition").toString());
                }
            }
            jsonObject = (JSONObject) obj;
            Object idValue = jsonObject.get("id");
            // A non-string id, such as the number 5, becomes null here and is rejected below; it
            // is not converted to text.
            id = idValue instanceof String ? (String) idValue : null;
            if (id == null) {
                throw new JSONException("Field `id` must be a String");
            }
            GateTypeLookup lookup = GateTypeLookup.INSTANCE;
            Object typeValue = jsonObject.get("type");
            lookup.getClass();
            // findByName returns null for any value it does not map to a GateType, and that null
            // becomes an error that quotes the raw value.
            type = GateTypeLookup.findByName(typeValue);
            if (type == null) {
                throw new IllegalArgumentException(("Expected the field `type` to be a valid `Type` enum value but got `" + jsonObject.get("type") + "`").toString());
            }
            Object fromValue = jsonObject.get("from");
            from = fromValue instanceof String ? (String) fromValue : null;
            if (from == null) {
                throw new JSONException("Field `from` must be a String");
            }
            // getJSONArray throws JSONException if cases is not an array. An empty array gives a
            // condition with no cases.
            JSONArray casesArray = jsonObject.getJSONArray("cases");
            IntRange indices = RangesKt.until(0, casesArray.length());
            ArrayList arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                int index = ((IntIterator) iterator).nextInt();
                HashSet gotoKeys = GateCase.gotoKeys;
                arrayList.add(GateCaseParser.parseGateCase(casesArray.get(index)));
            }
            return new GateCondition(id, type, from, arrayList);
        }
        throw new IllegalArgumentException(("Expected a JSONObject for GateCondition but got " + ClassNameUtils.getSimpleClassName(obj)).toString());
    }
}
