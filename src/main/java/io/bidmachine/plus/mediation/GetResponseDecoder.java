/*
 * Decodes a top-level JSONObject into a GetResponse that holds the context id, the auction id and
 * a Tree built by TreeParser. Every key in GetResponse.RESERVED_KEYS must be present, or
 * IllegalArgumentException names the first key found missing.
 */
package io.bidmachine.plus.mediation;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetResponseDecoder {

    public static GetResponse decodeGetResponse(JSONObject obj) throws JSONException {
        for (String key : (HashSet<String>) GetResponse.RESERVED_KEYS) {
            if (!obj.has(key)) {
                throw new IllegalArgumentException(("The required field `" + key + "` is missing for GetResponse").toString());
            }
        }
        Object contextObj = obj.get("context_id");
        String contextId = contextObj instanceof String ? (String) contextObj : null;
        // Both ids must be real JSON strings and are checked in turn, context_id first; a failure
        // throws JSONException naming that field.
        if (contextId != null) {
            Object auctionId = obj.get("auction_id");
            String auctionIdStr = auctionId instanceof String ? (String) auctionId : null;

            if (auctionIdStr != null) {
                HashSet treeKeys = Tree.treeKeys;
                Object treeObj = obj.get("tree");
                // Tree parsing runs last, only after both ids have passed.
                return new GetResponse(contextId, auctionIdStr, TreeParser.parse(treeObj));
            } else {
                throw new JSONException("Field `auction_id` must be a String");
            }
        } else {
            throw new JSONException("Field `context_id` must be a String");
        }
    }

}
