/*
 * Runs mediation SDK start-up. It first writes the caller's config to preferences. It then creates
 * adapters, initializes them to get a MediationConfig, processes that config, releases the
 * teardown and starts session tracking, in that order. Any step that throws ends the chain, and
 * initialize turns the failure into Result.failure, mapping MediationException to a
 * BidMachineError that keeps its code and message. Cancellation is rethrown rather than wrapped.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.setMediator
import io.bidmachine.plus.mediation.AdapterCreator
import io.bidmachine.plus.mediation.AdapterInitializer
import io.bidmachine.plus.mediation.ConfigProcessor
import io.bidmachine.plus.mediation.MediationConfig
import io.bidmachine.plus.mediation.MediationException
import io.bidmachine.plus.mediation.SessionTracker
import io.bidmachine.plus.mediation.Teardown
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class MediationSdkInitializer(
    private val logger: TagLogger,
    private val preferences: MediationPreferences,
    private val sessionTracker: SessionTracker,
    private val adapterFactory: AdapterCreator,
    private val adapterInitializer: AdapterInitializer,
    private val configProcessor: ConfigProcessor,
    private val teardown: Teardown,
    private val dispatcher: CoroutineDispatcher,
) : IntegrationSdkInitializer {

    /**
     * Preferences are written before adapters start, so they hold the new settings even when
     * initialization later fails.
     */
    override suspend fun initialize(config: InitializationConfig): Result<InitializationStatus> {
        preferences.testMode.set(config.testModeEnabled)
        preferences.loggingEnabled.set(config.loggingEnabled)
        // A null endpointUrl falls back to a fixed default.
        preferences.endpointUrl.set(
            config.endpointUrl ?: "https://api.example"
        )
        preferences.mediatorTarget.setMediator(config.mediator)

        // One startMs serves both elapsed logs; for example, a config arriving at 300 ms and
        // success at 450 ms log elapsedMs=300 and elapsedMs=450.
        val startMs = System.currentTimeMillis()
        return runCatching { initAdapters(startMs) }
            .onFailure { error ->
                if (error is CancellationException) {
                    // runCatching also catches CancellationException; rethrowing it lets coroutine
                    // cancellation propagate instead of being reported as an init failure.
                    throw error
                }
                logger.e(error = error)
            }
            .onSuccess {
                logger.d { initSucceededLog(System.currentTimeMillis() - startMs) }
            }
            .map { InitializationStatus() }
            .fold(
                onSuccess = { Result.success(it) },
                onFailure = { error ->
                    Result.failure(
                        if (error is MediationException) {
                            // The code and message of the MediationException are kept, and the
                            // exception itself is passed as the third argument; other errors pass
                            // through unchanged.
                            BidMachineError(error.code, error.message, error)
                        } else {
                            error
                        }
                    )
                },
            )
    }

    private suspend fun initAdapters(startMs: Long) {
        // Adapter creation runs on the injected dispatcher and is given a new, empty
        // LinkedHashSet.
        val adapters = withContext(dispatcher) {
            adapterFactory.createAdapters(LinkedHashSet())
        }
        logger.d { adaptersCreatedLog(adapters) }

        // getOrThrow turns a failed initialization Result into an exception that ends initAdapters
        // and is caught by runCatching in initialize.
        val mediationConfig = adapterInitializer.initializeAdapters(adapters).getOrThrow()
        logger.d { configReceivedLog(startMs, mediationConfig) }

        logger.d { initStartedLog() }
        // Processing needs both the adapter list and the received config, so it runs only after
        // both earlier steps succeed.
        configProcessor.process(adapters, mediationConfig)

        // Teardown release and session tracking run only if every earlier step returned without
        // throwing.
        teardown.release()
        sessionTracker.track()
    }

    private inline fun adaptersCreatedLog(adapters: List<*>) =
        "adapter: event=instances_created adapters=$adapters"

    private inline fun configReceivedLog(startMs: Long, mediationConfig: MediationConfig) = buildString {
        append("init: event=config_received ")
        append("elapsedMs=${System.currentTimeMillis() - startMs} ")
        append("config=$mediationConfig")
    }

    private inline fun initStartedLog() = "adapter: event=initialization_started"

    private inline fun initSucceededLog(elapsedMs: Long) = "init: event=succeeded elapsedMs=$elapsedMs"
}
