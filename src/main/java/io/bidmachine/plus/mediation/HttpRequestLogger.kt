/*
 * Network interceptor that logs each request, passes it down the chain, then logs either the
 * response with its elapsed time or the failure cause. Timing uses SystemClock.elapsedRealtime,
 * which counts from boot and is not moved by wall clock changes. The result from chain.proceed is
 * returned unchanged.
 */
package io.bidmachine.plus.mediation

import android.os.SystemClock
import io.bidmachine.plus.internal.log.TagLogger

internal class HttpRequestLogger(
    private val logger: TagLogger,
) : NetworkInterceptor {

    override suspend fun intercept(chain: InterceptorChain): Result<HttpResponse> {
        val request = chain.context
        // Maps the request method's enum constants, in declaration order, to their HTTP verbs
        val method = when (request.method.ordinal) {
            0 -> "GET"
            1 -> "POST"
            2 -> "PUT"
            3 -> "DELETE"
            else -> throw NoWhenBranchMatchedException()
        }
        logger.d {
            logRequest(method, request)
        }
        // The clock starts after the request is logged, so building that message is not part of
        // elapsedMs.
        val started = SystemClock.elapsedRealtime()
        val result = chain.proceed(request)
        if (result.isSuccess) {
            // isSuccess was checked above, so getOrThrow returns the response here.
            val response = result.getOrThrow()
            val elapsedMs = SystemClock.elapsedRealtime() - started
            logger.d {
                logResponse(response, request, elapsedMs)
            }
        }
        result.onFailure { cause ->
            logger.d {
                // The failure's elapsed time is worked out inside logFailure from started, not
                // before the call.
                logFailure(request, started, cause)
            }
        }
        return result
    }

    private companion object {
        /**
         * Bodies are decoded with String(ByteArray); a null body shows as "null" for both body and
         * bodySize.
         */
        fun logRequest(method: String, request: NetworkResponse): String =
            "http: event=request method=$method url=${request.url} headers=${request.headers}" +
                    " body=${request.body?.let { String(it) }} bodySize=${request.body?.size}"

        fun logResponse(response: HttpResponse, request: NetworkResponse, elapsedMs: Long) =
            "http: event=response code=${response.statusCode} url=${request.url} elapsedMs=$elapsedMs" +
                    " headers=${response.headers} body=${response.body?.let { String(it) }}" +
                    " bodySize=${response.body?.size}"

        fun logFailure(request: NetworkResponse, started: Long, cause: Throwable) =
            "http: event=failed url=${request.url} elapsedMs=${SystemClock.elapsedRealtime() - started}" +
                    " cause=$cause"
    }
}
