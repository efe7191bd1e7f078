/*
 * Starts the mediation adapters in parallel and records which ones succeeded. For each adapter,
 * initializeAll launches one async on the IO dispatcher and waits for all of them. Before each
 * init starts, that adapter gets the logging flag, the test mode and the current regulation. An
 * adapter that throws or runs past the timeout drops out of the result. The adapters that succeed
 * replace the set held by the exclusion store.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import io.bidmachine.plus.internal.log.LoggerConfig
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.adapter.SupportsLogging
import io.bidmachine.plus.mediation.adapter.SupportsTestMode
import io.bidmachine.plus.regulations.Regulation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Initializes the created adapters with the config the mediation server sent.
 */
internal interface AdapterRegistrar {
    suspend fun initializeAll(
        context: Context,
        adapters: List<Adapter>,
        initConfig: InitConfig,
        testModeEnabled: Boolean,
    )
}

/**
 * Initializes all adapters at once, each within the config's adapter timeout, after applying
 * logging, test mode and the current regulation; the ones that initialize become the adapters
 * the auctions use.
 */
internal class AdapterRegistrarImpl(
    private val sdkContext: CoroutineContext,
    private val logger: TagLogger,
    private val ioDispatcher: CoroutineDispatcher,
    private val marker: AdapterInitializer,
    private val setStore: ExclusionStore,
    private val loggerConfig: LoggerConfig,
    private val regulation: StateFlow<Regulation>,
) : AdapterRegistrar {

    override suspend fun initializeAll(
        context: Context,
        adapters: List<Adapter>,
        initConfig: InitConfig,
        testModeEnabled: Boolean,
    ) {
        // The adapters' work runs on the IO dispatcher, with the other elements of sdkContext
        // kept.
        val initialized = withContext(sdkContext + ioDispatcher) {
            // coroutineScope waits for every async. initialize catches every exception except
            // cancellation, so one failing adapter does not cancel the others.
            coroutineScope {
                adapters.map { adapter ->
                    async { adapter.takeIf { initialize(it, context, initConfig, testModeEnabled) } }
                }.awaitAll().filterNotNull()
            }
        }
        // Replaces the whole set rather than adding to it. toSet keeps the list order, because
        // awaitAll returns results in the order the adapters were given.
        setStore.items.value = initialized.toSet()
        logger.d { "Initialized adapters: ${initialized.map { it.demandId.demandId }}" }
    }

    private suspend fun initialize(adapter: Adapter, context: Context, initConfig: InitConfig, testMode: Boolean): Boolean =
        try {
            (adapter as? SupportsLogging)?.setLoggingEnabled(loggerConfig.isEnabled)
            (adapter as? SupportsTestMode)?.setTestMode(testMode)
            // Uses the regulation in force at this moment; this method applies no later change.
            RegulationUtils.applyRegulation(adapter, regulation.value, logger)
            val timeoutMs = initConfig.adapterTimeoutMs
            val job = AdapterInitCoroutine(marker, adapter, context, initConfig)
            // With no timeout, the call waits for start without limit and counts it as success
            // once it returns.
            if (timeoutMs == null) {
                job.start()
                true
            } else {
                // A null from withTimeoutOrNull means the limit ran out, e.g. a 3000 ms timeout
                // with a start that takes 5000 ms gives false.
                withTimeoutOrNull(timeoutMs) { job.start() } != null || run {
                    logger.d { "Adapter ${adapter.demandId.demandId} not initialized in $timeoutMs ms" }
                    false
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled initializeAll stops, instead of being logged as an adapter
            // failure.
            throw e
        } catch (e: Exception) {
            // Logged with the demand id as sub tag; the adapter counts as not initialized.
            logger.e(adapter.demandId.demandId, e)
            false
        }
}
