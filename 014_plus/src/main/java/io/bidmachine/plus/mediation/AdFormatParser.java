package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdFormatParser {

    /**
     * Parses an {@code AdFormat} value from its JSON representation.
     *
     * @throws IllegalArgumentException if the value is not a JSONObject.
     */
    public static AdFormat parseAdFormat(Object value) throws JSONException {
        // A null or JSON null banner field yields an AdFormat with no banner; any other value is
        // parsed as a banner format.
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            return new AdFormat(
                obj.isNull("banner") ? null : BannerFormatParser.parseBannerFormat(obj.get("banner"))
            );
        } else {
            String msg = "Expected a JSONObject for AdFormat but got " + TypeNames.simpleNameOf(value);
            throw new IllegalArgumentException(msg.toString());
        }
    }
}
