/*
 * Builds a MatchRule from a JSON value. It checks every key in MatchRule.requiredFields, decodes
 * field and op through their lookups, decodes value through MatchRuleValueDeserializer, and then
 * reads three optional parts: calculated_value, ask_server and ab_test. The steps run in that
 * order, so the first bad field decides which error is thrown. Unknown field or op names raise
 * IllegalArgumentException quoting the raw value.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MatchRuleDecoder {
    public static MatchRule decodeMatchRule(Object obj) throws JSONException {
        JSONObject jsonObject;
        MatchFieldHolder field;
        MatchRuleOp op;
        MatchRuleValue ruleValue;
        ScalarValue scalarValue;
        AskServerCall askServerCall;
        AbTestMatch abTestMatch;
        if (obj instanceof JSONObject) {
            for (String string : MatchRule.requiredFields) {
                if (!((JSONObject) obj).has(string)) {
                    throw new IllegalArgumentException(("The required field `" + string + "` is missing for MatchRule").toString());
                }
            }
            LabelLookup lookup = LabelLookup.INSTANCE;
            jsonObject = (JSONObject) obj;
            Object fieldValue = jsonObject.get("field");
            lookup.getClass();
            // LabelLookup.find returns null for a value it does not recognise, and that is
            // reported as an invalid MatchRuleField.
            field = LabelLookup.find(fieldValue);
            if (field == null) {
                throw new IllegalArgumentException(("Expected the field `field` to be a valid `MatchRuleField` enum value but got `" + jsonObject.get("field") + "`").toString());
            }
            MatchRuleOpLookup opLookup = MatchRuleOpLookup.INSTANCE;
            Object opValue = jsonObject.get("op");
            opLookup.getClass();
            op = MatchRuleOpLookup.findByName(opValue);
            if (op == null) {
                throw new IllegalArgumentException(("Expected the field `op` to be a valid `MatchRuleOperator` enum value but got `" + jsonObject.get("op") + "`").toString());
            }
            MatchRuleValueDeserializer valueParser = MediationDefaults.Companion;
            Object value = jsonObject.get("value");
            valueParser.getClass();
            // No null check follows this call, so whatever parseMatchRuleValue returns is passed
            // straight to the constructor.
            ruleValue = MatchRuleValueDeserializer.parseMatchRuleValue(value);
            // Each optional part becomes null when its key is absent or holds JSON null. Otherwise
            // its own parser decodes it, and any exception that parser throws propagates out of
            // this method.
            if (jsonObject.isNull("calculated_value")) {
                scalarValue = null;
            } else {
                ScalarDeserializer scalarParser = ScalarDeserializer.INSTANCE;
                Object calculatedValue = jsonObject.get("calculated_value");
                scalarParser.getClass();
                scalarValue = ScalarDeserializer.parseScalar(calculatedValue);
            }
            if (jsonObject.isNull("ask_server")) {
                askServerCall = null;
            } else {
                HashSet knownKeys = AskServerCall.KNOWN_KEYS;
                askServerCall = AskServerCallParser.parse(jsonObject.get("ask_server"));
            }
            if (jsonObject.isNull("ab_test")) {
                abTestMatch = null;
            } else {
                HashSet knownKeys = AbTestMatch.knownKeys;
                abTestMatch = AbTestMatchParser.parseAbTestMatch(jsonObject.get("ab_test"));
            }
            return new MatchRule(field, op, ruleValue, scalarValue, askServerCall, abTestMatch);
        }
        throw new IllegalArgumentException(("Expected a JSONObject for MatchRule but got " + ClassNameUtils.getSimpleClassName(obj)).toString());
    }
}
