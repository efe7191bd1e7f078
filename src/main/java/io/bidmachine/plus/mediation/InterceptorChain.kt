/*
 * Runs network interceptors in list order until the terminal executor sends the request. Each
 * interceptor receives a chain positioned at the next one.
 */
package io.bidmachine.plus.mediation

internal class InterceptorChain(
    val context: NetworkResponse,
    private val interceptors: List<NetworkInterceptor>,
    private val terminal: HttpRequestExecutor,
    private val index: Int,
) {

    suspend fun proceed(request: NetworkResponse): Result<HttpResponse> {
        // Once past the last interceptor, the request goes straight to the terminal sender.
        return if (index < interceptors.size) {
            val next = InterceptorChain(
                context = request,
                interceptors = interceptors,
                terminal = terminal,
                index = index + 1,
            )
            interceptors[index].intercept(next)
        } else {
            terminal.send(request)
        }
    }
}
