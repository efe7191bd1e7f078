/*
 * Turns a JSONObject into a RoundOutputCondition. Every key in BASE_KEYS must be present, and id,
 * type and from must be strings. on_fill, on_no_fill, on_stop_no_fill, loop and stop_conditions
 * are parsed by their own parsers, or become null when absent or JSON null.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RoundOutputConditionParser {
    public static RoundOutputCondition parseRoundOutputCondition(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            for (String key : RoundOutputCondition.BASE_KEYS) {
                if (!((JSONObject) obj).has(key)) {
                    // A missing required key raises IllegalArgumentException naming the key, not a
                    // JSONException.
                    throw new IllegalArgumentException(("The required field `" + key + "` is missing for RoundOutputCondition").toString());
                }
            }
            JSONObject json = (JSONObject) obj;
            Object idValue = json.get("id");
            // A non-string value such as "id": 5 becomes null and ends in a JSONException naming
            // the field.
            String id = idValue instanceof String ? (String) idValue : null;
            if (id != null) {
                Object typeValue = json.get("type");
                String type = typeValue instanceof String ? (String) typeValue : null;
                if (type != null) {
                    Object fromValue = json.get("from");
                    String from = fromValue instanceof String ? (String) fromValue : null;
                    if (from != null) {
                        // Arguments are positional and must follow RoundOutputCondition's
                        // constructor order.
                        return new RoundOutputCondition(id, type, from,
                                json.isNull("on_fill") ? null : GotoParser.parseGoto(json.get("on_fill")),
                                json.isNull("on_no_fill") ? null : GotoParser.parseGoto(json.get("on_no_fill")),
                                json.isNull("on_stop_no_fill") ? null : GotoParser.parseGoto(json.get("on_stop_no_fill")),
                                json.isNull("loop") ? null : LoopParser.parseLoop(json.get("loop")),
                                json.isNull("stop_conditions") ? null : StopConditionsParser.parseStopConditions(json.get("stop_conditions")));
                    }
                    throw new JSONException("Field `from` must be a String");
                }
                throw new JSONException("Field `type` must be a String");
            }
            throw new JSONException("Field `id` must be a String");
        }
        // For example, a JSONArray input yields a message ending in JSONArray.
        throw new IllegalArgumentException(("Expected a JSONObject for RoundOutputCondition but got " + ClassNameUtils.getSimpleClassName(obj)).toString());
    }
}
