/*
 * Sends an HTTP request through the interceptor chain and retries when the server asks it to wait.
 * Each attempt rebuilds the request with the same fixed headers, and a transport failure is
 * returned at once.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

internal class RetryingRequester(
    private val headers: Map<String, List<String>>,
    private val interceptors: List<NetworkInterceptor>,
    private val client: HttpRequestExecutor,
) {
    private val maxAttempts = 3
    private val maxDelaySec = 40L

    // Repeats the request only while a non-2xx response carries a numeric Retry-After header,
    // waiting that many seconds (at most maxDelaySec) between attempts.
    suspend fun sendWithRetry(
        method: HttpMethod,
        url: String,
        body: ByteArray?,
    ): Result<HttpResponse> {
        var attempt = 0
        while (true) {
            val request = NetworkResponse(method = method, url = url, body = body, headers = headers)
            val result = InterceptorChain(request, interceptors, client, 0).proceed(request)

            if (result.isFailure) return result

            val response = result.getOrThrow()
            val isSuccess = response.statusCode in 200..299
            val retryAfterSec = if (!isSuccess) {
                // A value that is not numeric, such as an HTTP date, gives null, so the response
                // is returned as is.
                response.headers["Retry-After"]?.firstOrNull()?.toLongOrNull()
            } else {
                null
            }

            // With maxAttempts at 3, only attempts 0 and 1 can wait, so the third response is
            // returned even if it asks for a retry.
            if (retryAfterSec == null || attempt >= maxAttempts - 1) return Result.success(response)
            // For example, Retry-After 120 waits 40 seconds, and Retry-After 5 waits 5.
            val delaySec = minOf(retryAfterSec, maxDelaySec)
            delay(delaySec.seconds)
            attempt++
        }
    }
}
