/*
 * Parses one monitor entry into a MonitorConfig with an optional string name and an optional
 * boolean report flag. Each is null when its key is missing or JSON null. A present name that
 * isn't a string throws JSONException.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MonitorConfigParser {
    public static MonitorConfig parse(Object value) throws JSONException {
        MonitorConfig monitorConfig;
        if (value instanceof JSONObject) {
            String nameVar;
            Boolean boolVar;
            final JSONObject o = (JSONObject) value;
            if (o.isNull("name")) {
                nameVar = null;
            } else {
                final Object operand = o.get("name");
                nameVar = (operand instanceof String)
                        ? (String) operand : null;
                if (nameVar == null) {
                    throw new JSONException("Field `name` must be a String");
                }
            }
            if (o.isNull("report")) {
                boolVar = null;
            } else {
                // getBoolean throws JSONException when report is present but can't be read as a
                // boolean.
                boolVar = o.getBoolean("report");
            }
            monitorConfig = new MonitorConfig(nameVar, boolVar);
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for MonitorConfig but got " + ClassNames.simpleNameOf(value));
        }
        return monitorConfig;
    }
}
