/*
 * Decodes an RTB response JSONObject into an RtbResponse. After it confirms that every key in
 * RtbResponse.requiredKeys exists, it reads the context, auction, tree and round ids as strict
 * strings, tree_version as an int, and each ad_units element through MediationUnitParser, then two
 * optional fields. Missing keys raise IllegalArgumentException, and values of the wrong type raise
 * JSONException naming the field.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RtbResponseDecoder {
    public static RtbResponse decodeRtbResponse(JSONObject jsonObject) throws JSONException {
        for (String string : RtbResponse.requiredKeys) {
            if (!jsonObject.has(string)) {
                throw new IllegalArgumentException(("The required field `" + string + "` is missing for RtbResponse").toString());
            }
        }
        Object contextIdObj = jsonObject.get("context_id");
        // Non-string values are not coerced, so a numeric context_id fails the check below.
        String cId = contextIdObj instanceof String ? (String) contextIdObj : null;

        if (cId != null) {
            Object auctionIdObj = jsonObject.get("auction_id");
            String auctionId = auctionIdObj instanceof String ? (String) auctionIdObj : null;
            if (auctionId == null) {
                throw new JSONException("Field `auction_id` must be a String");
            }
            Object responseObj = jsonObject.get("tree_id");
            String response = responseObj instanceof String ? (String) responseObj : null;
            if (response == null) {
                throw new JSONException("Field `tree_id` must be a String");
            }
            // getInt accepts a JSON number or a numeric string, which is looser than the id
            // fields, since those must be actual strings.
            int roundInt = jsonObject.getInt("tree_version");
            Object roundIdObj = jsonObject.get("round_id");
            String roundIdStr = roundIdObj instanceof String ? (String) roundIdObj : null;
            if (roundIdStr == null) {
                throw new JSONException("Field `round_id` must be a String");
            }
            JSONArray jsonArray = jsonObject.getJSONArray("ad_units");
            IntRange intRange = RangesKt.until(0, jsonArray.length());
            ArrayList mediationUnits = new ArrayList(CollectionsKt.collectionSizeOrDefault(intRange, 10));
            for (int it : intRange) {
                HashSet unitKeys = MediationUnit.unitKeys;
                // Units are parsed in array order, and the first element that fails to parse
                // aborts the whole decode.
                mediationUnits.add(MediationUnitParser.parse(jsonArray.get(it)));
            }
            String trace = null;
            // tree_path may be absent or null, which gives a null trace; if it has a value, that
            // value must be a string.
            if (!jsonObject.isNull("tree_path")) {
                Object traceObj = jsonObject.get("tree_path");
                String traceStr = traceObj instanceof String ? (String) traceObj : null;
                if (traceStr == null) {
                    throw new JSONException("Field `tree_path` must be a String");
                }
                trace = traceStr;
            }
            Boolean block = null;
            // The flag has three states: null when the key is absent or holds JSON null, and
            // otherwise the parsed boolean.
            if (!jsonObject.isNull("external_win_notifications")) {
                block = jsonObject.getBoolean("external_win_notifications");
            }
            return new RtbResponse(cId, auctionId, response, roundInt, roundIdStr, mediationUnits, trace, block);
        } else {
            throw new JSONException("Field `context_id` must be a String");
        }

    }
}
