/*
 * Reads a MonitorConfig from a JSONObject with an optional String name and an optional boolean
 * report. Any other input throws IllegalArgumentException naming its class.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MonitorConfigParser {
    public static MonitorConfig parseMonitorConfig(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            String name;
            // An absent or JSON-null name becomes null; any other non-String value throws
            // JSONException.
            if (json.isNull("name")) {
                name = null;
            } else {
                name = json.get("name") instanceof String ? (String) json.get("name") : null;
                if (name == null) {
                    throw new JSONException("Field `name` must be a String");
                }
            }
            // getBoolean also accepts the strings true and false, ignoring case, and throws
            // JSONException for any other value.
            return new MonitorConfig(
                name,
                json.isNull("report") ? null : Boolean.valueOf(json.getBoolean("report"))
            );
        }
        StringBuilder message = new StringBuilder("Expected a JSONObject for MonitorConfig but got ");
        message.append(ClassNameUtils.getSimpleClassName(obj));
        throw new IllegalArgumentException(message.toString());
    }
}
