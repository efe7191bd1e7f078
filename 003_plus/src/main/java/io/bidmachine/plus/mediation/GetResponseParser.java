/*
 * Decodes a JSON object into a GetResponse that holds a context id, an auction id and a parsed
 * auction tree. All required keys are checked first, then each field's type.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;
import java.util.Iterator;

import kotlin.jvm.internal.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetResponseParser {
    public static GetResponse parse(JSONObject obj) {
        // A null argument skips to the final throw, where getClass raises NullPointerException
        // before the message is built.
        if (obj instanceof JSONObject) {
            Iterator it = GetResponse.requiredKeys.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                if (!((JSONObject) obj).has(str)) {
                    throw new IllegalArgumentException(("The required field `" + str + "` is missing for GetResponse").toString());
                }
            }
            // A JSON null or a non-string value fails the instanceof test and ends in the
            // must-be-a-String error.
            Object obj2 = ((JSONObject) obj).get("context_id");
            String str2 = obj2 instanceof String ? (String) obj2 : null;
            if (str2 == null) {
                throw new JSONException("Field `context_id` must be a String");
            }
            Object obj3 = ((JSONObject) obj).get("auction_id");
            String str3 = obj3 instanceof String ? (String) obj3 : null;
            if (str3 != null) {
                // Reads the tree's key set before the tree is parsed.
                HashSet treeKeys = AuctionTree.knownKeys;
                // The tree is parsed only after both ids have passed, so a bad id fails before the
                // tree is decoded.
                return new GetResponse(str2, str3, AuctionTreeParser.parse(((JSONObject) obj).get("tree")));
            }
            throw new JSONException("Field `auction_id` must be a String");
        }
        throw new IllegalArgumentException(("Expected a JSONObject for GetResponse but got " + Reflection.getOrCreateKotlinClass(((Object) obj).getClass()).getSimpleName()).toString());
    }
}
