/*
 * Sends a JSON payload by POST to a path under the configured endpoint and turns the HTTP result
 * into a parsed ReceiverOutput.
 */
package io.bidmachine.plus.mediation

import java.util.concurrent.CancellationException
import org.json.JSONObject
import io.bidmachine.plus.internal.mediation.MediationConfig

/** Posts a JSON payload to the configured endpoint; non-cancellation failures are wrapped with code 100. */
internal class JsonPoster(
    private val client: HttpClient,
    private val config: MediationConfig,
) : MediationMarker {

    suspend fun sendRequest(path: String, payload: JSONObject): Result<ReceiverOutput> {
        val url = config.endpoint.get() + "/" + path
        // Cancellation passes through unchanged, so coroutine cancellation is not reported as a
        // request error. The body is the payload string's UTF-8 bytes, and a success is handed to
        // ResponseParser.
        return client.request(HttpMethod.POST, url, payload.toString().toByteArray()).fold(
            onSuccess = { ResponseParser.parse(it) },
            onFailure = { Result.failure(it as? CancellationException ?: MediationException(100, cause = it)) },
        )
    }
}
