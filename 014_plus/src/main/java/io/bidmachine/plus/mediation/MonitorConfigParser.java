package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses {@code MonitorConfig} values from their JSON representation.
 */
public abstract class MonitorConfigParser {

    /**
     * Parses a {@code MonitorConfig} value from its JSON representation.
     *
     * @throws IllegalArgumentException if the value is not a JSONObject.
     * @throws JSONException if any field fails validation.
     */
    public static MonitorConfig parseMonitorConfig(Object value) throws JSONException {
        // Both fields are optional; a name of the wrong type throws, while a missing report flag
        // stays null.
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            String name;
            if (obj.isNull("name")) {
                name = null;
            } else {
                Object nameValue = obj.get("name");
                name = nameValue instanceof String ? (String) nameValue : null;
                if (name == null) {
                    throw new JSONException("Field `name` must be a String");
                }
            }
            return new MonitorConfig(
                name,
                obj.isNull("report") ? null : (Boolean) obj.getBoolean("report")
            );
        } else {
            String msg = "Expected a JSONObject for MonitorConfig but got " + TypeNames.simpleNameOf(value);
            throw new IllegalArgumentException(msg.toString());
        }
    }
}
