package io.bidmachine.plus.mediation

import org.json.JSONObject

/**
 * Turns an HTTP response into the body text, or a [MediationServerException] for a non-2xx status.
 */
internal object HttpResponseParser {

    /**
     * A 2xx response with no body gives an empty string. Other statuses map to error codes: 5xx to
     * 109, 4xx to 110, anything else to 108, with the RFC-7807 detail (else title) as message; a
     * body that is no problem document leaves the message null.
     */
    @JvmStatic
    fun parseResponse(response: HttpResponse): Result<String> {
        val statusCode = response.statusCode
        // Every 2xx counts as success, including one that sends no body.
        if (statusCode in 200..299) {
            return Result.success(response.body?.decodeToString() ?: "")
        }
        val errorCode = when {
            // Checked before 400 so a 5xx is not taken as 4xx; 1xx and 3xx fall to 108.
            statusCode >= 500 -> 109
            statusCode >= 400 -> 110
            else -> 108
        }
        // A body that is not JSON, or not a problem document, gives null instead of throwing.
        val problem = response.body?.let { body ->
            runCatching { ProblemDetailsParser.parse(JSONObject(String(body, Charsets.UTF_8))) }.getOrNull()
        }
        return Result.failure(MediationServerException(errorCode, problem?.detail ?: problem?.title, null, 4))
    }
}
