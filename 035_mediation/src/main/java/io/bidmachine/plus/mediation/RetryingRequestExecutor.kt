/*
 * Sends a request through the interceptor chain and HTTP client, and retries when a non-2xx
 * response carries a numeric Retry-After header. A failed Result from the chain is returned at
 * once, with no retry.
 */
package io.bidmachine.plus.mediation

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.delay

class RetryingRequestExecutor(
    val options: Map<String, Any?>,
    val interceptors: List<InterceptorAdapter>,
    val client: HttpClient,
) {

    suspend fun send(request: RequestContext, url: String, body: ByteArray): Result<HttpResponse> {
        return sendWithRetry(request, url, body, attempt = 0)
    }

    suspend fun sendWithRetry(
        request: RequestContext,
        url: String,
        body: ByteArray,
        attempt: Int,
    ): Result<HttpResponse> {
        // Each attempt builds a fresh request and a chain that starts at interceptor index 0.
        val preparedRequest = PreparedRequest(request, url, body, options)
        val result = RequestChain(
            preparedRequest,
            interceptors,
            client,
            0
        ).proceed(preparedRequest)

        val response = result.getOrElse {
            return Result.failure(it)
        }

        // Only non-2xx responses can be retried, and only if the first Retry-After value parses as
        // whole seconds; a missing or non-numeric header returns the response.
        val delaySeconds = if (response.statusCode in 200..299) {
            null
        } else {
            response.headers["Retry-After"]?.firstOrNull()?.toLongOrNull()
        }

        // Attempts 0 and 1 may retry, so there are at most three sends; a Retry-After of 120 waits
        // 40 seconds.
        if (delaySeconds != null && attempt < 2) {
            delay(delaySeconds.coerceAtMost(40).toDuration(DurationUnit.SECONDS))
            return sendWithRetry(request, url, body, attempt + 1)
        }

        return Result.success(response)
    }

}
