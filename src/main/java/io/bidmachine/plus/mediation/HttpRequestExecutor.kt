/*
 * Runs one HTTP request on HttpURLConnection as a suspending call and returns its outcome as a
 * Result. The connection from the factory gets its method, headers and 40-second timeouts, then
 * any payload is written and the status, headers and body are read. A ConnectionHolder is shared
 * with the cancellation handler, and the finally block disconnects whatever connection it hands
 * back.
 */
package io.bidmachine.plus.mediation

import java.io.IOException
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine

internal class HttpRequestExecutor(
    dispatcher: CoroutineDispatcher,
    private val connectionFactory: (url: String) -> HttpURLConnection,
) {

    /**
     * SupervisorJob keeps a failing child from cancelling its siblings.
     */
    val scope = CoroutineScope(SupervisorJob() + dispatcher)

    suspend fun send(request: NetworkResponse): Result<HttpResponse> =
        suspendCancellableCoroutine { continuation ->
            val connectionHolder = ConnectionHolder()
            // Registered first, so a cancellation during any later step reaches the holder.
            continuation.invokeOnCancellation(ConnectionCloseHandler(connectionHolder, this))
            // I/O and cast failures become a failed result; anything else propagates
            val result: Result<HttpResponse> = try {
                val connection = configure(connectionFactory(request.url), request)
                val activeConnection = connectionHolder.setConnection(connection)
                // Null here is taken as the holder already being closed, so nothing is sent.
                if (activeConnection == null) {
                    Result.failure(IOException("Connection closed before the request started"))
                } else {
                    writeBody(activeConnection, request.payload)
                    Result.success(readResponse(activeConnection))
                }
            } catch (e: IOException) {
                Result.failure(e)
            } catch (e: ClassCastException) {
                Result.failure(e)
            } finally {
                connectionHolder.cancel()?.disconnect()
            }
            // Resumes with success carrying the request's own Result; exception types other than
            // IOException and ClassCastException escape the block instead.
            continuation.resumeWith(Result.success(result))
        }

    private companion object {

        fun configure(connection: HttpURLConnection, request: NetworkResponse): HttpURLConnection {
            connection.connectTimeout = 40_000
            connection.readTimeout = 40_000
            connection.requestMethod = when (request.origin) {
                OriginType.GET -> "GET"
                OriginType.POST -> "POST"
                OriginType.PUT -> "PUT"
                OriginType.DELETE -> "DELETE"
            }
            // Multiple values are comma-joined, e.g. Accept [a, b] becomes "a,b".
            request.headers.forEach { (name, values) ->
                connection.setRequestProperty(name, values.joinToString(","))
            }
            return connection
        }

        fun writeBody(connection: HttpURLConnection, payload: ByteArray?) {
            // A null payload sends no body and leaves doOutput unset.
            val bytes = payload ?: return
            connection.doOutput = true
            connection.outputStream.use { stream ->
                stream.write(bytes)
            }
        }

        fun readResponse(connection: HttpURLConnection): HttpResponse {
            // Drops the null key that holds the status line, blank keys and null values.
            val headers = connection.headerFields
                .orEmpty()
                .filterKeys { !it.isNullOrBlank() }
                .mapValues { entry -> entry.value.filterNotNull() }
            
            val responseCode = connection
                .responseCode
            
            val stream = if (responseCode in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val body = stream?.use { input ->
                runCatching { input.readBytes() }.getOrElse { if (responseCode in 200..299) throw it else null }
            }
            return HttpResponse(
                headers = headers,
                statusCode = connection.responseCode,
                body = body,
            )
        }
    }
}
