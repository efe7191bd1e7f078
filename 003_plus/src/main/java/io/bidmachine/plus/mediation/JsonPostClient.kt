/*
 * Posts a JSON body as UTF-8 bytes to the configured base URL joined with the path, and parses a
 * successful response with ResponseParser. A transport failure becomes MediationException code
 * 100, except a CancellationException, which is passed through unchanged.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.MediationConfig
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal class JsonPostClient(
    private val transport: HttpTransport,
    private val settings: MediationConfig,
) : AuctionApi {

    override suspend fun postJson(path: String, body: JSONObject): Result<String> {
        val url = settings.baseUrl.get() + "/" + path
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        val response = transport.request(RequestInfo.POST, url, bytes)
        val error = response.exceptionOrNull() ?: return ResponseParser.parse(response.getOrThrow())
        val failure = error as? CancellationException ?: MediationException(100, cause = error)
        return Result.failure(failure)
    }
}
