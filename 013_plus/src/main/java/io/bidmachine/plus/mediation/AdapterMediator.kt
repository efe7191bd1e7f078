/*
 * Initializes the adapters that an auction request configures and keeps the ones that succeed.
 * discoverAdapters drives the flow: it starts one async initialization per configured demand id on
 * the injected dispatcher and waits for all of them under one timeout. It then logs either the
 * registered set or a warning that the registry is empty. Each initialization applies the shared
 * logging and test-mode flags before calling the initializer, and only a successful call adds the
 * adapter to the shared registry.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.mediation.MediationState
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.SupportsLogging
import io.bidmachine.plus.mediation.adapter.SupportsTestMode
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

internal class AdapterMediator(
    context: CoroutineContext,
    private val logger: TagLogger,
    private val dispatcher: CoroutineDispatcher,
    private val adapterInvoker: AdapterInitializer,
    private val registry: RegistryState,
    private val settings: MediationState,
) : MediationService, CoroutineScoped by DefaultCoroutineScoped(context) {

    override suspend fun discoverAdapters(list: List<Adapter>, request: AuctionRequest2) {
        loadAdaptersWithTimeout(list, request)
        if (registry.adapters.value.isEmpty()) {
            logger.w { emptyRegistrationMessage() }
        } else {
            logger.d {
                registeredMessage(registry.adapters.value)
            }
        }
    }

    private suspend fun loadAdaptersWithTimeout(list: List<Adapter>, request: AuctionRequest2) {
        logger.d {
            discoveredMessage(list)
        }
        // Iterates the configured demand ids rather than the supplied list, so adapters without a
        // config are skipped and config keys with no matching adapter start no job.
        val initJobs = request.adapterConfigs.keys.mapNotNull { demandId ->
            list.firstOrNull { it.demandId.demandId == demandId }?.let { adapter ->
                scope.async(dispatcher) {
                    registerAdapter(this@AdapterMediator, adapter, request)
                }
            }
        }
        // Null, zero or negative values fall back to ten seconds: 0 gives 10_000, while 3_000
        // stays 3_000.
        val timeout = request.initTimeoutMillis?.takeIf { it > 0L } ?: 10_000L
        val plan = withTimeoutOrNull(timeout) {
            initJobs.awaitAll()
        }
        // The jobs run in this object's own scope, so the timeout does not stop them. Unfinished
        // jobs are cancelled here, while adapters that already succeeded stay in the registry.
        if (plan == null) {
            initJobs.forEach { it.cancel() }
        }
    }

    private suspend fun registerAdapter(mediator: AdapterMediator, adapter: Adapter, request: AuctionRequest2) {
        // Failures are caught so that one adapter cannot make awaitAll fail for the rest.
        // Cancellation is rethrown so that the cancel after a timeout still stops the job.
        runCatching {
            if (adapter is SupportsLogging) {
                adapter.setLoggingEnabled(mediator.settings.loggingEnabled.get())
            }
            if (adapter is SupportsTestMode) {
                adapter.setTestMode(mediator.settings.testModeEnabled.get())
            }
            mediator.adapterInvoker.initialize(adapter, request)
        }.onSuccess {
            mediator.registry.adapters.update { it + adapter }
        }.onFailure { error ->
            if (error is CancellationException) throw error
            mediator.logger.e(adapter.demandId.demandId, error)
        }
    }

    companion object {
        private fun emptyRegistrationMessage(): String =
            "adapter: event=registration_empty"

        private fun registeredMessage(adapters: Set<Adapter>): String =
            "adapter: event=registered adapters=" + adapters.joinToString { it.simpleNameOf() }

        private fun discoveredMessage(adapters: List<Adapter>): String =
            "adapter: event=discovered demandIds=" + adapters.joinToString { it.demandIdOf() }

        private fun Adapter.demandIdOf(): String = demandId.demandId

        private fun Adapter.simpleNameOf(): String = this::class.java.simpleName
    }
}
