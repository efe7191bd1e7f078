/*
 * Turns a JSON object into a GetResponse. It first checks that every key in
 * GetResponse.requiredKeys is present, then reads context_id and auction_id as strings, and
 * finally hands the tree value to TreeParser. A missing key throws IllegalArgumentException, while
 * an id that is present but not a string throws JSONException, so callers see two exception types.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;
import java.util.Iterator;

import kotlin.jvm.internal.Reflection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deserializer for [GetResponse]. Each field extracted directly from the JSON object.
 */
public abstract class GetResponseParser {
    public static GetResponse parseGetResponse(JSONObject json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            HashSet<String> requiredKeys = GetResponse.requiredKeys;
            Iterator requiredKeyIterator = requiredKeys.iterator();

            String requiredKey;
            // Only presence is checked here; a context_id or auction_id that holds JSON null
            // passes this loop but is rejected by the string checks below.
            while(requiredKeyIterator.hasNext()) {
                requiredKey = (String)requiredKeyIterator.next();
                if (!jsonObject.has(requiredKey)) {
                    requiredKey = "The required field `" + requiredKey + "` is missing for GetResponse";
                    throw new IllegalArgumentException(requiredKey.toString());
                }
            }

            // Values of other JSON types, such as numbers, are not converted to strings; they
            // become null and lead to the JSONException.
            Object value = jsonObject.get("context_id");
            String contextId;
            if (value instanceof String) {
                contextId = (String) value;
            } else {
                contextId = null;
            }

            if (contextId != null) {
                value = jsonObject.get("auction_id");
                String auctionId;
                if (value instanceof String) {
                    auctionId = (String) value;
                } else {
                    auctionId = null;
                }

                if (auctionId != null) {
                    HashSet<String> requiredKeys2 = AuctionTree.requiredKeys;
                    // The tree is parsed only after both ids are known to be strings, so a bad id
                    // is reported before any tree error.
                    return new GetResponse(contextId, auctionId, TreeParser.parse(jsonObject.get("tree")));
                } else {
                    throw new JSONException("Field `auction_id` must be a String");
                }
            } else {
                throw new JSONException("Field `context_id` must be a String");
            }
        } else {
            String message = "Expected a JSONObject for GetResponse but got " + Reflection.getOrCreateKotlinClass(((Object) json).getClass()).getSimpleName();
            throw new IllegalArgumentException(message.toString());
        }
    }
}
