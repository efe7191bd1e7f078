/*
 * Parses ad format JSON into AdFormatOptions, whose only field is the banner format. A missing or
 * JSON-null banner gives null; otherwise BannerFormatParser.parseBannerFormat reads it.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdFormatInfo {
    public static AdFormatOptions parse(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            final JSONObject o = (JSONObject) value;
            BannerFormat banner;
            if (o.isNull("banner")) {
                banner = null;
            } else {
                banner = BannerFormatParser.parseBannerFormat(o.get("banner"));
            }
            return new AdFormatOptions(banner);
        } else {
            // Input that isn't a JSONObject, null included, is rejected with the received class's
            // simple name.
            throw new IllegalArgumentException("Expected a JSONObject for AdFormat but got " + ClassNameUtils.getSimpleClassName(value));
        }
    }
}
