/*
 * Builds a GateCase from a JSONObject. goto is resolved by RouteTargetParser into a string or
 * terminal target, match is decoded by MatchRuleDecoder, default is kept raw, and price_floor is
 * parsed by PriceFloorParser.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for [GateCase] objects from JSON data.
 * Decodes and validates gate case definitions from a JSONObject,
 * including match rules and price floor configurations.
 */
public abstract class GateCaseParser {

    public static GateCase parseGateCase(Object jsonData) throws JSONException {
        if (!(jsonData instanceof JSONObject)) {
            throw new IllegalArgumentException(("Expected a JSONObject for GateCase but got " + ClassNameUtils.getSimpleClassName(jsonData)).toString());
        }
        for (String keyToCheck : GateCase.gotoKeys) {
            if (!((JSONObject) jsonData).has(keyToCheck)) {
                throw new IllegalArgumentException(("The required field `" + keyToCheck + "` is missing for GateCase").toString());
            }
        }
        JSONObject obj = (JSONObject) jsonData;
        RouteTargetParser routeTargetParser = DefaultsHolder.defaults;
        Object gotoValue = obj.get("goto");
        routeTargetParser.getClass();
        // Throws IllegalArgumentException unless exactly one route target variant wins. A string
        // that TerminalLookup recognizes becomes a terminal target, and any other string becomes a
        // StringValue.
        DefaultsHolder gotoTarget = RouteTargetParser.parseRouteTarget(gotoValue);

        MatchRule matchRule;
        // match, default and price_floor are optional: absent or JSON null leaves them null, and
        // the nested parsers run only for present values.
        if (obj.isNull("match")) {
            matchRule = null;
        } else {
            matchRule = MatchRuleDecoder.decodeMatchRule(obj.get("match"));
        }

        Object defaultValue;
        if (obj.isNull("default")) {
            defaultValue = null;
        } else {
            defaultValue = obj.get("default");
        }

        PriceFloor priceFloor;
        if (obj.isNull("price_floor")) {
            priceFloor = null;
        } else {
            priceFloor = PriceFloorParser.parsePriceFloor(obj.get("price_floor"));
        }

        return new GateCase(gotoTarget, matchRule, defaultValue, priceFloor);
    }
}
