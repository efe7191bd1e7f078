/*
 * Parses a JSON round description into a BidRequest. It first checks the required keys, then
 * decodes the type and execution enums and parses each unit. Last it reads the optional id,
 * timeout, price floor and extra map. A missing, mistyped or unknown value throws
 * IllegalArgumentException or JSONException instead of yielding a partial result.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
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

public abstract class CpmRoundParser {
    /**
     * Takes Object so that a non-object JSON value reaches the final throw, whose message names
     * the value's type.
     */
    public static BidRequest parse(Object obj) {
        if (obj instanceof JSONObject) {
            // Every required key is checked before any field is decoded. has() is also true for an
            // explicit JSON null, so such a key passes here and fails later when it is decoded.
            Iterator it = BidRequest.requiredKeys.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (!((JSONObject) obj).has(str)) {
                    throw new IllegalArgumentException(("The required field `" + str + "` is missing for CpmRound").toString());
                }
            }
            // A null result means the value is not a known enum constant.
            RoundType parse = RoundTypeParser.parse(((JSONObject) obj).get("type"));
            if (parse == null) {
                throw new IllegalArgumentException(("Expected the field `type` to be a valid `Type` enum value but got `" + ((JSONObject) obj).get("type") + '`').toString());
            }
            RoundExecution parse2 = RoundExecutionParser.parse(((JSONObject) obj).get("execution"));
            if (parse2 == null) {
                throw new IllegalArgumentException(("Expected the field `execution` to be a valid `RoundExecution` enum value but got `" + ((JSONObject) obj).get("execution") + '`').toString());
            }
            JSONArray jSONArray = ((JSONObject) obj).getJSONArray("units");
            // Units are parsed in array order, so list positions match the JSON indices; an empty
            // array gives an empty list.
            IntRange until = RangesKt.until(0, jSONArray.length());
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(until, 10));
            Iterator it2 = until.iterator();
            while (it2.hasNext()) {
                int index = ((IntIterator) it2).nextInt();
                HashSet unitKeys = MediationUnit.knownKeys;
                arrayList.add(AdUnitParser.parse(jSONArray.get(index)));
            }
            String str2;
            // isNull is true for both an absent key and a JSON null, so optional fields may be
            // left out. A present id of another type, such as a number, throws.
            if (((JSONObject) obj).isNull("id")) {
                str2 = null;
            } else {
                Object obj2 = ((JSONObject) obj).get("id");
                str2 = obj2 instanceof String ? (String) obj2 : null;
                if (str2 == null) {
                    throw new JSONException("Field `id` must be a String");
                }
            }
            // getInt and getDouble coerce numeric strings, so "500" gives 500; a non-numeric value
            // throws JSONException.
            Integer valueOf = ((JSONObject) obj).isNull("round_timeout_ms") ? null : Integer.valueOf(((JSONObject) obj).getInt("round_timeout_ms"));
            Double valueOf2 = ((JSONObject) obj).isNull("pricefloor") ? null : Double.valueOf(((JSONObject) obj).getDouble("pricefloor"));
            LinkedHashMap extra = null;
            if (!((JSONObject) obj).isNull("extra")) {
                JSONObject jSONObject = ((JSONObject) obj).getJSONObject("extra");
                Iterator it3 = SequencesKt.asSequence(jSONObject.keys()).iterator();
                // LinkedHashMap keeps the order in which keys() yields entries. Values are stored
                // as raw JSON values, nested objects included.
                extra = new LinkedHashMap();
                while (it3.hasNext()) {
                    Object next = it3.next();
                    extra.put(next, jSONObject.get((String) next));
                }
            }
            return new BidRequest(parse, parse2, arrayList, str2, valueOf, valueOf2, extra);
        }
        throw new IllegalArgumentException(("Expected a JSONObject for CpmRound but got " + TypeNames.nameOf(obj)).toString());
    }
}
