/*
 * Parses a GateCase from a JSONObject. It first checks that each name in GateCase.REQUIRED_FIELDS
 * is present, then reads goto, match, default and price_floor.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GateCaseParser {
    public static GateCase fromJson(Object obj) throws JSONException {
        ConditionGoto gotoTarget;
        MatchRule matchRule;
        Object defaultValue;
        Bid priceFloor;
        if (obj instanceof JSONObject) {
            // has() is true even when a key's value is JSON null, so a required key set to null
            // passes this check.
            for (String field : (HashSet<String>) GateCase.REQUIRED_FIELDS) {
                if (!((JSONObject) obj).has(field)) {
                    throw new IllegalArgumentException(("The required field `" + field + "` is missing for GateCase").toString());
                }
            }
            JSONObject jSONObject = (JSONObject) obj;
            // Reads goto with no null check and leaves conversion and rejection to
            // ConditionGotos.fromValue.
            gotoTarget = ConditionGotos.fromValue(jSONObject.get("goto"));
            if (jSONObject.isNull("match")) {
                matchRule = null;
            } else {
                matchRule = MatchRuleParser.fromJson(jSONObject.get("match"));
            }
            if (jSONObject.isNull("default")) {
                defaultValue = null;
            } else {
                // Keeps default as the raw JSON value with no conversion. It may be a string, a
                // number, a JSONObject or a JSONArray.
                defaultValue = jSONObject.get("default");
            }
            if (jSONObject.isNull("price_floor")) {
                priceFloor = null;
            } else {
                priceFloor = BidParser.fromJson(jSONObject.get("price_floor"));
            }
            return new GateCase(gotoTarget, matchRule, defaultValue, priceFloor);
        }
        throw new IllegalArgumentException("Expected a JSONObject for GateCase but got " + JsonTypes.describe(obj));
    }
}
