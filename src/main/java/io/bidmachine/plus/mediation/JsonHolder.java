/*
 * Holds one JSONObject, which is created empty when the holder is constructed.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONObject;

public final class JsonHolder {
    public final JSONObject json;

    public JsonHolder() {
        this.json = new JSONObject();
    }
}
