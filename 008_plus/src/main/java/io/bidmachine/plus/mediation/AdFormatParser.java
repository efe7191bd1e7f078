package io.bidmachine.plus.mediation;

import org.json.JSONObject;

/**
 * Parses an ad format; banner stays null when missing or JSON null.
 */
public abstract class AdFormatParser {
    public static AdFormat parse(Object value) {
        if (value instanceof JSONObject) {
            final JSONObject o = (JSONObject) value;
            BannerConfig banner;
            if (o.isNull("banner")) {
                banner = null;
            } else {
                int stability = BannerConfig.STABILITY;
                // A non-object banner value throws IllegalArgumentException.
                banner = BannerConfigParser.parse(o.get("banner"));
            }
            return new AdFormat(banner);
        } else {
            throw new IllegalArgumentException("Expected a JSONObject for AdFormat but got " + ClassNames.simpleNameOf(value));
        }
    }
}
