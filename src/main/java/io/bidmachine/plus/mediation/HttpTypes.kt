package io.bidmachine.plus.mediation

enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
}

/**
 * Another name for HttpMethod, not a separate type.
 */
internal typealias OriginType = HttpMethod

/**
 * One HTTP request on its way through the interceptors to the executor.
 */
internal class NetworkResponse(
    val method: HttpMethod,
    val url: String,
    val body: ByteArray?,
    val headers: Map<String, List<String>>,
) {
    /**
     * origin and payload only read method and body back.
     */
    val origin: HttpMethod
        get() = method

    val payload: ByteArray?
        get() = body
}

/**
 * The status, headers and body (null when the server sent none) of one exchange.
 */
internal class HttpResponse(
    val headers: Map<String, List<String>>,
    val statusCode: Int,
    val body: ByteArray?,
)

/**
 * A step of the request chain; it passes the request on with [InterceptorChain.proceed].
 */
internal interface NetworkInterceptor {
    suspend fun intercept(chain: InterceptorChain): Result<HttpResponse>
}
