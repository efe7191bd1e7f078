/*
 * Normalizes a raw mediation config JSON in place, before it is decoded. Inside the optional
 * "tree" object it replaces enum strings its decoders do not recognize with fallbacks: tree
 * status, the execution of cpm rounds, unit pricing mode, loop delay strategy and stop-condition
 * mode. It also removes case match entries whose field or operator is unknown. Each check is a
 * function that returns null for an unknown value. Containers that are missing or of the wrong
 * type are skipped, not reported, and no key that was absent is ever added.
 */
package io.bidmachine.plus.mediation;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigDefaults {

    /**
     * Changes mediationCfg itself and returns nothing, so every holder of that object sees the
     * edited tree.
     */
    public static final void applyTreeDefaults(@NotNull final JSONObject mediationCfg) throws JSONException {
        // optJSONObject returns null when "tree" is missing or is not an object, and then the
        // whole method does nothing.
        JSONObject treeMutable = mediationCfg.optJSONObject("tree");
        if (treeMutable != null) {
            // If the status decoder returns null for the stored string, status becomes "disabled".
            // A recognized value is left exactly as written.
            applyDefault(treeMutable, "status", "disabled", new TreeStatusDecodeReference(ValueTypeParser.INSTANCE));
            JSONArray roundsArray = treeMutable.optJSONArray("rounds");
            if (roundsArray != null) {
                int n = roundsArray.length();
                for (int i = 0; i < n; i++) {
                    JSONObject roundJSON = roundsArray.optJSONObject(i);
                    if (roundJSON != null) {
                        String typeStr = roundJSON.optString("type");
                        // Only rounds whose type equals "cpm" ignoring case ("CPM", "Cpm") get the
                        // execution and pricing fallbacks. Rounds of any other type, or with no
                        // type, are left as they are.
                        if (StringsKt.equals(typeStr, "cpm", true)) {
                            applyDefault(roundJSON, "execution", "sequential", RoundExecutionDecoderKt.getRoundExecutionDecoder());
                            JSONArray unitJSONArray = roundJSON.optJSONArray("units");
                            if (unitJSONArray != null) {
                                int length2 = unitJSONArray.length();
                                for (int j = 0; j < length2; j++) {
                                    JSONObject unitJSON = unitJSONArray.optJSONObject(j);
                                    if (unitJSON != null) {
                                        JSONObject pricingJSON = unitJSON.optJSONObject("pricing");
                                        // Units without a pricing object are skipped, so no
                                        // pricing is created for them.
                                        if (pricingJSON != null) {
                                            applyDefault(pricingJSON, "mode", "fixed", new UnitPricingModeFunction(CaseInsensitiveLookup.INSTANCE));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Conditions are handled on their own, apart from rounds. Each condition may carry
            // loop, stop_conditions and cases, and each part is checked only when present.
            JSONArray conditionsArray = treeMutable.optJSONArray("conditions");
            if (conditionsArray != null) {
                int n2 = conditionsArray.length();
                for (int i3 = 0; i3 < n2; i3++) {
                    JSONObject conditionJSON = conditionsArray.optJSONObject(i3);
                    if (conditionJSON != null) {
                        JSONObject loopJSON = conditionJSON.optJSONObject("loop");
                        if (loopJSON != null) {
                            applyDefault(loopJSON, "delay_strategy", "fixed", LoopDelayStrategyDecoderKt.getLoopDelayStrategyDecoder());
                        }
                        JSONObject stopJSON = conditionJSON.optJSONObject("stop_conditions");
                        if (stopJSON != null) {
                            applyDefault(stopJSON, "mode", "any_of", new ModeDecodeReference(ModeParser.INSTANCE));
                        }
                        JSONArray casesArray = conditionJSON.optJSONArray("cases");
                        if (casesArray != null) {
                            int n3 = casesArray.length();
                            for (int k = 0; k < n3; k++) {
                                JSONObject caseJSON = casesArray.optJSONObject(k);
                                if (caseJSON != null) {
                                    JSONObject matchJSON = caseJSON.optJSONObject("match");
                                    if (matchJSON != null) {
                                        Object obj = matchJSON.opt("field");
                                        String fieldStr = obj instanceof String ? (String) obj : null;
                                        Object obj2 = matchJSON.opt("op");
                                        String opStr = obj2 instanceof String ? (String) obj2 : null;
                                        // A match is checked only when both field and op are
                                        // strings. If either is missing or not a string, the match
                                        // is kept unchanged.
                                        if (!(fieldStr == null || opStr == null)) {
                                            // The match survives only when both lookups succeed,
                                            // and continue then skips the removal below.
                                            if (LabelLookup.find(fieldStr) != null) {
                                                if (MatchRuleOpLookup.findByName(opStr) != null) {
                                                    continue;
                                                }
                                            }
                                            // Drop a match whose field or operator is not recognized
                                            caseJSON.remove("match");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Replaces a string value that isValid does not recognize with the given fallback
    public static final void applyDefault(final JSONObject jo, final String param, final String s, final Function1<? super String, ?> isValid) throws JSONException {
        // Only a present string value is examined. A missing key, JSON null or a number is left
        // alone, so this never adds a key.
        final Object obj = jo.opt(param);
        String value = obj instanceof String ? (String) obj : null;
        // isValid works as a decoder, and a null result marks the value as unknown. For example, a
        // pricing mode that the lookup cannot find is overwritten with "fixed".
        if (value != null && isValid.invoke(value) == null) {
            jo.put(param, (Object) s);
        }
    }

}
