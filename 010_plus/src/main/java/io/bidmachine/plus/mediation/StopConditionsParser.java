/*
 * Turns a JSON object into StopConditions. It checks that every key in StopConditions.requiredKeys
 * is present, decodes mode through MediationTypeParser, then parses each element of the conditions
 * array with StopConditionParser in array order. Input that is not an object, a missing key and an
 * unrecognised mode each throw IllegalArgumentException.
 */
package io.bidmachine.plus.mediation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StopConditionsParser {
    public static StopConditions parseStopConditions(Object json) {
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            HashSet<String> requiredKeys = StopConditions.requiredKeys;
            Iterator requiredKeyIterator = requiredKeys.iterator();

            String requiredKey;
            while(requiredKeyIterator.hasNext()) {
                requiredKey = (String)requiredKeyIterator.next();
                if (!jsonObject.has(requiredKey)) {
                    requiredKey = "The required field `" + requiredKey + "` is missing for StopConditions";
                    throw new IllegalArgumentException(requiredKey.toString());
                }
            }

            MediationType mode = MediationTypeParser.parse(jsonObject.get("mode"));
            // A null from MediationTypeParser means the mode was not recognised; the error below
            // quotes the raw value.
            if (mode != null) {
                // getJSONArray throws JSONException if conditions is not an array; an empty array
                // yields an empty condition list.
                JSONArray conditionsArray = jsonObject.getJSONArray("conditions");
                int count = conditionsArray.length();
                ArrayList conditions = new ArrayList();

                for(int index = 0; index < count; ++index) {
                    HashSet<String> keys = StopCondition.keys;
                    conditions.add(StopConditionParser.parse(conditionsArray.get(index)));
                }

                return new StopConditions(mode, conditions);
            } else {
                String message = "Expected the field `mode` to be a valid `Mode` enum value but got `" + jsonObject.get("mode") + "`";
                throw new IllegalArgumentException(message.toString());
            }
        } else {
            String message = "Expected a JSONObject for StopConditions but got " + TypeDescriber.describe(json);
            throw new IllegalArgumentException(message.toString());
        }
    }
}
