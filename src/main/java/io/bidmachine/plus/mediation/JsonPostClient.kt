/*
 * Posts a JSON body as UTF-8 to a path under the configured base URL through a retrying transport.
 * Successful responses are parsed, and failures are wrapped as server exceptions.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.MediationAdState
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal class JsonPostClient(
    private val transport: RetryingRequester,
    private val config: MediationAdState
) : JsonPoster {

    override suspend fun postJson(endpointPath: String, body: JSONObject): Result<Any?> {
        // The base URL is read on every call, and a single slash joins it to the path.
        val fullUrl = config.baseUrl.get() + "/" + endpointPath
        val bodyBytes = body.toString().toByteArray(Charsets.UTF_8)
        val result = transport.sendWithRetry(HttpMethod.POST, fullUrl, bodyBytes)
        return result.fold(
            onSuccess = { data ->
                HttpResponseParser.parseResponse(data)
            },
            onFailure = { error ->
                Result.failure<Any?>(
                    if (error is CancellationException) error
                    else MediationServerException(100, null, error, 2)
                )
            }
        )
    }
}
