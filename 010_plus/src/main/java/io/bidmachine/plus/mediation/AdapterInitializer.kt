/*
 * Initializes the mediation adapters that a demand request asks for and records the ones that
 * succeed in the shared registry. discoverAdapters keeps the adapters whose demand id was
 * requested. initializeAdapters then runs registerAdapter for each of them at once on the
 * dispatcher, all under one timeout. Adapters that succeed are appended to registry.adapters,
 * while failures are logged and dropped. All work runs in the scope owned by scoped, which destroy
 * tears down.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.mediation.MediationSettings
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.SupportsLogging
import io.bidmachine.plus.mediation.adapter.SupportsTestMode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

class AdapterInitializer(
    context: CoroutineContext,
    private val logger: TagLogger,
    private val dispatcher: CoroutineDispatcher,
    private val setup: AdapterSetup,
    val registry: StateHolder,
    private val settings: MediationSettings,
) : AdapterMediator, CoroutineScoped {

    private val scoped = DefaultCoroutineScoped(context)
    override val coroutineContext: CoroutineContext get() = scoped.coroutineContext

    override suspend fun discoverAdapters(adapters: List<Adapter>, request: DemandRequest) {
        logger.d { describeDiscovered(adapters) }

        // Keep only the adapters whose demand id was requested, in request order
        val matched = request.demands.keys.mapNotNull { demandId ->
            adapters.find { it.demandId() == demandId }
        }

        // Suspends until a coroutine launched in scoped.scope has started, so adapter setup begins
        // only once that scope is dispatching work.
        val deferred = CompletableDeferred<Unit>()
        scoped.scope.launch {
            deferred.complete(Unit)
        }
        deferred.await()

        initializeAdapters(adapters = matched, request = request)

        // This runs after every job has finished or been cancelled, so a request whose ids match
        // no adapter ends in the warning branch.
        if (registry.adapters.value.isEmpty()) {
            logger.w { describeEmptyRegistration() }
        } else {
            logger.d { describeRegistered(this) }
        }
    }

    private suspend fun initializeAdapters(adapters: List<Adapter>, request: DemandRequest) {
        // There is one async job per matched adapter. registerAdapter catches ordinary failures,
        // so awaitAll below fails only through cancellation.
        val jobs = adapters.map { adapter ->
            scoped.scope.async(dispatcher) {
                registerAdapter(adapter = adapter, request = request)
            }
        }

        // Non-positive or missing timeouts fall back to 10 seconds
        val timeout = (request.timeoutMs?.takeIf { it > 0 } ?: 10_000L).toLong()
        // On timeout, jobs still running are cancelled, and jobs that already finished keep their
        // registration. Example: a timeoutMs of null or 0 gives 10_000 ms, and 2500 gives 2500 ms.
        if (withTimeoutOrNull(timeout) { jobs.awaitAll() } == null) {
            jobs.forEach { it.cancel() }
        }
    }

    private suspend fun registerAdapter(adapter: Adapter, request: DemandRequest) {
        try {
            (adapter as? SupportsLogging)?.setLoggingEnabled(settings.loggingEnabled.get())
            (adapter as? SupportsTestMode)?.setTestMode(settings.testMode.get())

            setup.initialize(adapter, request)
            // Stops here if the job was cancelled while setup.initialize ran, so an adapter that
            // finishes after the timeout is not registered.
            currentCoroutineContext().ensureActive()
            // update applies the copy-and-append atomically, so concurrent jobs do not lose each
            // other's additions.
            registry.adapters.update { it + adapter }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the timeout can stop the job, rather than the
            // cancellation being logged as an adapter error.
            throw cause
        } catch (cause: Throwable) {
            // Any other failure is logged under the adapter's demand id, and that adapter is left
            // out of the registry.
            logger.e(adapter.demandId.demandId, cause)
        }
    }

    override fun destroy() {
        scoped.destroy()
    }

    override val scope: CoroutineScope get() = scoped.scope

}

private fun Adapter.demandId() = demandId.demandId

private fun Adapter.classId() = javaClass.simpleName

private fun describeDiscovered(adapters: List<Adapter>): String {
    return "adapter: event=discovered demandIds=${adapters.joinToString { it.demandId() }}"
}

private fun describeEmptyRegistration(): String {
    return "adapter: event=registration_empty"
}

private fun describeRegistered(mediator: AdapterInitializer): String {
    return "adapter: event=registered adapters=${mediator.registry.adapters.value.joinToString { it.classId() }}"
}
