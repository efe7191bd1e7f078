/*
 * Parses a MonitorConfig with an optional String name and an optional Boolean report, both null
 * when missing or JSON null.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MonitorConfigParser {

    public static MonitorConfig fromJson(Object from) throws JSONException {
        if (from instanceof JSONObject) {
            JSONObject jsonObject = ((JSONObject) from);
            String name;
            if (!jsonObject.isNull("name")) {
                name = jsonObject.get("name") instanceof String ? (String) jsonObject.get("name") : null;
                if (name == null)
                    throw new JSONException("Field `name` must be a String");

            } else {
                name = null;
            }

            // org.json getBoolean also accepts the strings "true" and "false" in any case, and
            // throws JSONException for other values such as 1.
            Boolean report = jsonObject.isNull("report") ? null : jsonObject.getBoolean("report");
            return new MonitorConfig(name, report);
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for MonitorConfig but got " + TypeNames.describe(from));
        }
    }
}
