/*
 * Resolves an ask step to a rule value. A condition already on the step is used first, then a
 * value cached for the adapter, then a server call through the adapter that is bounded by the
 * request's timeout. Accepted server answers go into the cache. Otherwise the request's fallback
 * is returned, tagged Timeout or Error.
 */
package io.bidmachine.plus.mediation

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withTimeoutOrNull

internal class AskServerHandler(
    private val adapter: AdapterSource,
    private val cache: PayloadCache
) : AskHandler {

    override val key: String
        get() = KEY

    override suspend fun handle(session: AdSession, step: AskStep): AskResult {
        // With no request the result holds the step's condition as is, which is null when neither
        // is set.
        if (step.condition != null || step.request == null) return AskResult(step.condition)
        val requestedKey: String = step.request.key
        val type = step.request.type

        // The cache is keyed first by adapter key, then by the (request key, type) pair, so the
        // same request under another adapter still calls the server.
        cache.byKey[session.adapter.key]
            ?.get(Pair(requestedKey, type))
            ?.let { return AskResult(it) }

        return askWithTimeout(
            adapterKey = session.adapter.key,
            request = step.request
        )
    }

    private suspend fun fetchFromServer(request: AskRequest): Result<AskResponse> {
        return try {
            Result.success(adapter.ask(request.key, request.type).getOrThrow())
        } catch (e: CancellationException) {
            // Rethrown so that cancellation, including the timeout that withTimeoutOrNull raises,
            // is not turned into a failure result and reported as Error.
            throw e
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }

    private suspend fun askWithTimeout(
        adapterKey: String,
        request: AskRequest
    ): AskResult {
        return withTimeoutOrNull(request.timeoutMillis.milliseconds) {
            fetchFromServer(request)
        }?.let { result ->
            result.getOrNull()
                ?.takeIf { it.key == request.key && it.type == request.type }
                ?.takeIf {
                    // The condition kind must agree with the requested type. For example, a
                    // NumberCondition answer to a Boolean request is rejected and yields the
                    // fallback with Error.
                    when (it.ruleValue) {
                        is BooleanCondition -> request.type == AskType.Boolean
                        is NumberCondition -> request.type == AskType.Number
                        is StringCondition -> request.type == AskType.String
                    }
                }
                ?.ruleValue
                ?.also { cache.store(adapterKey, request.key, request.type, it) }
                ?.let { AskResult(it) }
                ?: AskResult(request.fallback, AskError.Error)
        } ?: AskResult(request.fallback, AskError.Timeout)
    }

    private companion object {
        const val KEY = "ask_server"
    }
}
