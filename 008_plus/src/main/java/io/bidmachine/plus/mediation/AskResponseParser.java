/*
 * Parses a JSON object into an AskResponse made of a string key, an AskServerResultType and an
 * AskResultValue. It first checks that every name in AskResponse.knownKeys is present. It then
 * requires key to be a string and type to resolve through AskServerResultTypeCompanion.fromValue.
 * Finally it hands the raw value to AskResultValueCompanion.fromJson.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;
import java.util.Iterator;

import kotlin.jvm.internal.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskResponseParser {
    public static AskResponse parse(JSONObject value) {
        // The parameter is already typed JSONObject, so only a null argument fails this test. For
        // null, getClass() throws NullPointerException before the message below is built.
        if (value instanceof JSONObject) {
            Iterator it = ((HashSet) AskResponse.knownKeys).iterator();
            while (it.hasNext()) {
                String knownKey = (String) it.next();
                // has is true even for a key mapped to JSON null. A null key then fails the String
                // check below with JSONException.
                if (!value.has(knownKey)) {
                    throw new IllegalArgumentException(
                            "The required field `" + knownKey + "` is missing for AskResponse"
                    );
                }
            }
            Object op = value.get("key");
            String string = (op instanceof String)
                    ? (String) op
                    : null;
            if (string == null) {
                throw new JSONException("Field `key` must be a String");
            }
            AskServerResultTypeCompanion i = AskServerResultType.Companion;
            Object op2 = value.get("type");
            i.getClass();
            // A null result means no enum constant matched; the exception quotes the raw type
            // value.
            final AskServerResultType valueOf = AskServerResultTypeCompanion.fromValue(op2);
            if (valueOf == null) {
                throw new IllegalArgumentException(
                        "Expected the field `type` to be a valid `AskServerResultType` enum value "
                                + "but got `" + value.get("type") + "`"
                );
            }
            AskResultValueCompanion n = AskResultValue.Companion;
            Object op3 = value.get("value");
            n.getClass();
            return new AskResponse(string, valueOf, AskResultValueCompanion.fromJson(op3));
        }
        throw new IllegalArgumentException(
                "Expected a JSONObject for AskResponse but got " +
                        Reflection.getOrCreateKotlinClass(((Object) value).getClass()).getSimpleName()
        );
    }
}
