/*
 * Holds one mutable JSONObject, created empty with each instance.
 */
package io.bidmachine.plus.mediation;

import org.json.JSONObject;

public final class JsonBundle {
    public final JSONObject json = new JSONObject();
}
