/*
 * Sends HTTP requests with HttpURLConnection on an I/O dispatcher and suspends the caller until a
 * Result arrives. send registers a canceller on the continuation first, then launches the blocking
 * exchange. executeRequest attaches the new connection to the shared holder so cancellation can
 * reach it, writes any body and reads the response. Errors come back as failed Results rather than
 * thrown exceptions, and whatever connection the holder reports is disconnected when the exchange
 * ends.
 */
package io.bidmachine.plus.mediation

import java.io.IOException
import java.net.HttpURLConnection
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class HttpClient(
    ioDispatcher: CoroutineDispatcher,
    callbackDispatcher: CoroutineDispatcher,
    private val connectionFactory: (String) -> HttpURLConnection,
) {

    private val ioScope = CoroutineScope(SupervisorJob() + ioDispatcher)
    private val callbackScope = CoroutineScope(SupervisorJob() + callbackDispatcher)

    suspend fun send(request: RawHttpResponse): Result<HttpResponse> {
        return suspendCancellableCoroutine { continuation ->
            val connection = ConnectionHolder()
            continuation.invokeOnCancellation(
                ConnectionCanceller(connection, this)
            )
            ioScope.launch {
                // The blocking work runs on the I/O scope, and its Result, success or failure,
                // resumes the suspended caller.
                continuation.resume(executeRequest(request, connection))
            }
        }
    }

    private fun executeRequest(request: RawHttpResponse, connection: ConnectionHolder): Result<HttpResponse> {
        return try {
            // The holder yields null when the request was cancelled before it could start
            val attached = connection.attach(connectionFactory(request.url).applyRequest(request))
                ?: return Result.failure(IOException("Connection closed before the request started"))
            attached.writeBody(request.body)
            Result.success(attached.readResponse())
        } catch (e: IOException) {
            Result.failure(e)
        } catch (e: ClassCastException) {
            Result.failure(e)
        } catch (e: RuntimeException) {
            Result.failure(e)
        } finally {
            // Runs on every path, including the early return and caught errors, and disconnects
            // the connection the holder reports, if there is one.
            connection.current()?.disconnect()
        }
    }

    private fun HttpURLConnection.applyRequest(request: RawHttpResponse): HttpURLConnection {
        // Both the connect and read limits are 40000 ms, so each step may wait up to 40 seconds.
        connectTimeout = 40000
        readTimeout = 40000
        requestMethod = when (request.request) {
            io.bidmachine.plus.network.Request.GET -> "GET"
            io.bidmachine.plus.network.Request.POST -> "POST"
            io.bidmachine.plus.network.Request.PUT -> "PUT"
            io.bidmachine.plus.network.Request.DELETE -> "DELETE"
        }
        // A header with several values is sent as one comma-joined value, so [a, b] becomes a,b.
        request.headers.forEach { (key, value) -> setRequestProperty(key, value.joinToString(",")) }
        return this
    }

    private fun HttpURLConnection.writeBody(body: ByteArray?) {
        // A null body writes nothing and leaves output disabled.
        body ?: return
        doOutput = true
        outputStream.use { it.write(body) }
    }

    private fun HttpURLConnection.readResponse(): HttpResponse {
        // HttpURLConnection reports the status line under a null key, so null or blank keys are
        // dropped, along with null values.
        val headers = headerFields.orEmpty()
            .filterKeys { !it.isNullOrBlank() }
            .mapValues { (_, values) -> values.filterNotNull() }
        val statusCode = responseCode
        // A 2xx status reads the input stream and any other status reads the error stream; a
        // failed read gives a null body, not a failure.
        val body = (if (statusCode in 200..299) inputStream else errorStream)?.use { input ->
            runCatching { input.readBytes() }.getOrNull()
        }
        return HttpResponse(headers, statusCode, body)
    }

}
