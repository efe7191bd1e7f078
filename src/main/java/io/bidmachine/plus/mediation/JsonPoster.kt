package io.bidmachine.plus.mediation

import org.json.JSONObject

/**
 * Posts a JSON body to a path of the mediation server; the result holds the response text.
 */
internal interface JsonPoster {
    /**
     * Returning a Result lets callers handle a failed post without catching.
     */
    suspend fun postJson(path: String, body: JSONObject): Result<Any?>
}
