/*
 * Turns a JSONObject into a StopCondition with a required type and optional op and value. Any
 * input that is not a JSONObject throws IllegalArgumentException naming its class.
 */
package io.bidmachine.plus.mediation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StopConditionParser {
    /**
     * Every key in typeKeys must be present, even when its value is null. After that, type must
     * resolve to a StopConditionType or the call throws.
     */
    public static StopCondition parseStopCondition(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            Iterator it = StopCondition.typeKeys.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (!((JSONObject) obj).has(str)) {
                    throw new IllegalArgumentException(("The required field `" + str + "` is missing for StopCondition").toString());
                }
            }
            JSONObject json = (JSONObject) obj;
            Object typeValue = json.get("type");
            // If the lookup returns null, whatever the raw value was, it is rejected below with
            // that value echoed in the message.
            StopConditionType stopType = StopConditionTypeLookup.findByName(typeValue);
            if (stopType == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Expected the field `type` to be a valid `StopConditionType` enum value but got `");
                sb.append(json.get("type"));
                sb.append('`');
                throw new IllegalArgumentException(sb.toString().toString());
            }
            // isNull covers both an absent key and JSON null, so op and value are optional.
            // getDouble accepts a number or a numeric string and throws JSONException otherwise.
            return new StopCondition(
                stopType,
                json.isNull("op") ? null : io.bidmachine.plus.mediation.StopConditionOp.parseStopConditionOp(json.get("op")),
                json.isNull("value") ? null : Double.valueOf(json.getDouble("value"))
            );
        } else {
            StringBuilder message = new StringBuilder("Expected a JSONObject for StopCondition but got ");
            message.append(ClassNameUtils.getSimpleClassName(obj));
            throw new IllegalArgumentException(message.toString());
        }
    }
}
