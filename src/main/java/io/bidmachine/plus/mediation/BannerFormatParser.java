/*
 * Turns a JSON object into a BannerFormat whose width, height and adaptive flag may each be null.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BannerFormatParser {
    public static BannerFormat parseBannerFormat(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Integer width;
            // isNull is true for a missing key or a JSON null, so either case leaves the field
            // null. A present value that isn't a number makes getInt throw JSONException.
            if (object.isNull("width")) {
                width = null;
            } else {
                width = object.getInt("width");
            }
            Integer height;
            if (object.isNull("height")) {
                height = null;
            } else {
                height = object.getInt("height");
            }
            Boolean isAdaptive;
            if (object.isNull("is_adaptive")) {
                isAdaptive = null;
            } else {
                isAdaptive = object.getBoolean("is_adaptive");
            }
            return new BannerFormat(width, height, isAdaptive);
        }
        // Any input other than a JSONObject, including a JSONArray, ends in
        // IllegalArgumentException.
        String message = "Expected a JSONObject for BannerFormat but got " + ClassNameUtils.getSimpleClassName(value);
        throw new IllegalArgumentException(message);
    }
}
