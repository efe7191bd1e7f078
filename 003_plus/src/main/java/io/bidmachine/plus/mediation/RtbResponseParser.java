/*
 * Decodes a JSON object into an RtbResponse. It checks the required keys, then reads string ids
 * for context, auction, tree and round, an integer tree version and the ad units in order. It also
 * reads an optional tree path and an optional win-notification flag. Every type mismatch throws,
 * so no partially filled response is ever returned.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RtbResponseParser {
    public static RtbResponse parse(JSONObject obj) {
        // A null argument falls through to the final throw, where getClass raises
        // NullPointerException.
        if (obj instanceof JSONObject) {
            Iterator it = RtbResponse.requiredKeys.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (!((JSONObject) obj).has(str)) {
                    throw new IllegalArgumentException(("The required field `" + str + "` is missing for RtbResponse").toString());
                }
            }
            // Each id must be a real JSON string: a number or JSON null fails instanceof and
            // throws that field's must-be-a-String JSONException.
            Object obj2 = ((JSONObject) obj).get("context_id");
            String str2 = obj2 instanceof String ? (String) obj2 : null;
            if (str2 == null) {
                throw new JSONException("Field `context_id` must be a String");
            }
            Object obj3 = ((JSONObject) obj).get("auction_id");
            String str3 = obj3 instanceof String ? (String) obj3 : null;
            if (str3 == null) {
                throw new JSONException("Field `auction_id` must be a String");
            }
            Object obj4 = ((JSONObject) obj).get("tree_id");
            String str4 = obj4 instanceof String ? (String) obj4 : null;
            if (str4 == null) {
                throw new JSONException("Field `tree_id` must be a String");
            }
            // getInt accepts numeric strings and truncates doubles, so 3.9 becomes 3; a
            // non-numeric value throws JSONException.
            int i = ((JSONObject) obj).getInt("tree_version");
            Object obj5 = ((JSONObject) obj).get("round_id");
            String str5 = obj5 instanceof String ? (String) obj5 : null;
            if (str5 == null) {
                throw new JSONException("Field `round_id` must be a String");
            }
            JSONArray jSONArray = ((JSONObject) obj).getJSONArray("ad_units");
            // Ad units are parsed in array order, so list positions follow the JSON indices; an
            // empty array yields an empty list.
            IntRange until = RangesKt.until(0, jSONArray.length());
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(until, 10));
            Iterator it2 = until.iterator();
            while (it2.hasNext()) {
                int index = ((IntIterator) it2).nextInt();
                HashSet unitKeys = MediationUnit.knownKeys;
                arrayList.add(AdUnitParser.parse(jSONArray.get(index)));
            }
            String str6;
            // Absent and JSON-null tree_path both give null; only a present value of another type
            // throws.
            if (((JSONObject) obj).isNull("tree_path")) {
                str6 = null;
            } else {
                Object obj6 = ((JSONObject) obj).get("tree_path");
                if (!(obj6 instanceof String)) {
                    obj6 = null;
                }
                str6 = (String) obj6;
                if (str6 == null) {
                    throw new JSONException("Field `tree_path` must be a String");
                }
            }
            // Tri-state flag: null when absent or JSON null. getBoolean also accepts the strings
            // "true" and "false".
            Boolean valueOf = ((JSONObject) obj).isNull("external_win_notifications") ? null : Boolean.valueOf(((JSONObject) obj).getBoolean("external_win_notifications"));
            return new RtbResponse(str2, str3, str4, i, str5, arrayList, str6, valueOf);
        }
        throw new IllegalArgumentException(("Expected a JSONObject for RtbResponse but got " + Reflection.getOrCreateKotlinClass(((Object) obj).getClass()).getSimpleName()).toString());
    }
}
