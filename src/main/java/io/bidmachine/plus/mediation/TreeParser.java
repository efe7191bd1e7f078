/*
 * Turns a JSONObject into a Tree after checking that every key in Tree.treeKeys is present. It
 * reads tree_id, ad_type, status, tree_version, globals, rounds and conditions in that order, then
 * the optional placement_id, ad_format and test. Each nested part goes to its own parser. The
 * first invalid field stops parsing with a JSONException or IllegalArgumentException naming it.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TreeParser {

    public static Tree parse(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            for (String requiredKey : Tree.treeKeys) {
                if (((JSONObject) value).has(requiredKey)) {
                    continue;
                }
                throw new IllegalArgumentException("The required field `" + requiredKey + "` is missing for Tree");
            }
            JSONObject json = (JSONObject) value;
            Object treeIdValue = json.get("tree_id");
            // tree_id must already be a String. For example, 123 is rejected rather than
            // converted.
            String treeId = treeIdValue instanceof String ? (String) treeIdValue : null;
            if (treeId != null) {
                // A null result means an unrecognised ad_type and leads to the
                // IllegalArgumentException further down. Status works the same way.
                AdFormat adType = AdFormatParser.parseAdFormat(json.get("ad_type"));
                if (adType != null) {
                    TreeStatus status = ValueTypeParser.fromValue(json.get("status"));
                    if (status != null) {
                        // Coerced like any getInt, so 3, "3" and 3.7 all give 3.
                        int treeVersion = json.getInt("tree_version");
                        Globals globals = GlobalsParser.parseGlobals(json.get("globals"));
                        // rounds and conditions are required arrays. Their elements are parsed in
                        // order, and one bad element fails the whole tree.
                        JSONArray roundsArray = json.getJSONArray("rounds");
                        ArrayList rounds = new ArrayList<>(roundsArray.length());
                        for (int index = 0; index < roundsArray.length(); index++) {
                            rounds.add(RoundOneOfParser.parseRound(roundsArray.get(index)));
                        }
                        JSONArray conditionsArray = json.getJSONArray("conditions");
                        ArrayList conditions = new ArrayList<>(conditionsArray.length());
                        for (int index = 0; index < conditionsArray.length(); index++) {
                            conditions.add(ConditionParser.parseCondition(conditionsArray.get(index)));
                        }
                        String placementId;
                        // isNull treats an absent key and JSON null alike, giving null. Only a
                        // present non-String value throws.
                        if (json.isNull("placement_id")) {
                            placementId = null;
                        } else {
                            Object placementValue = json.get("placement_id");
                            placementId = placementValue instanceof String ? (String) placementValue : null;
                            if (placementId == null) {
                                throw new JSONException("Field `placement_id` must be a String");
                            }
                        }
                        // Handed to AdFormatInfo only when present and not null.
                        AdFormatOptions adFormat = json.isNull("ad_format") ? null : AdFormatInfo.parse(json.get("ad_format"));
                        // getBoolean also accepts the strings "true" and "false" in any letter
                        // case. Any other value throws.
                        Boolean test = json.isNull("test") ? null : json.getBoolean("test");
                        return new Tree(treeId, adType, status, treeVersion, globals, rounds, conditions,
                                placementId, adFormat, test);
                    }
                    throw new IllegalArgumentException(
                            "Expected the field `status` to be a valid `TreeStatus` enum value but got `"
                                    + json.get("status") + "`");
                }
                throw new IllegalArgumentException(
                        "Expected the field `ad_type` to be a valid `AdType` enum value but got `"
                                + json.get("ad_type") + "`");
            }
            throw new JSONException("Field `tree_id` must be a String");
        }
        // Reached for any input that is not a JSONObject, such as a JSONArray.
        throw new IllegalArgumentException("Expected a JSONObject for Tree but got " + ClassNameUtils.getSimpleClassName(value));
    }

}
