/*
 * Initializes mediation in a fixed order. It copies test mode, logging, endpoint and mediator from
 * the config into shared state. It then creates the adapters, fetches their config, discovers
 * them, and starts the adapter starter and then the manager. Any failure becomes a failed Result,
 * and a MediationException is wrapped as BidMachineError. Cancellation is rethrown instead.
 * Elapsed times in the logs are measured from one start timestamp.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.setMediator
import io.bidmachine.plus.mediation.DorraLinListener
import io.bidmachine.plus.mediation.AdapterFactory
import io.bidmachine.plus.mediation.AdapterStarter
import io.bidmachine.plus.mediation.ConfigStore
import io.bidmachine.plus.mediation.MediationException
import io.bidmachine.plus.mediation.MediationService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class MediationInitializer(
    private val logger: TagLogger,
    private val state: MediationState,
    private val adapterManager: DorraLinListener,
    private val adapterRegistry: AdapterFactory,
    private val adapterInstances: ConfigStore,
    private val configApplier: MediationService,
    private val adapterStarter: AdapterStarter,
    private val dispatcher: CoroutineDispatcher
) : IntegrationSdkInitializer {

    override suspend fun initialize(config: InitializationConfig): Result<InitializationStatus> {
        with(state) {
            testModeEnabled.set(config.testModeEnabled)
            loggingEnabled.set(config.loggingEnabled)
            // When the config gives no endpoint, a fixed default URL is stored.
            baseUrl.set(config.endpointUrl ?: "https://ads.endpoint.example")
            extras.setMediator(config.mediator)
        }

        // Elapsed times are measured from this point. For example, starting at 1000 and finishing
        // at 1250 logs elapsedMs=250.
        val startedAt = System.currentTimeMillis()
        return runCatching {
            loadAdapters(startedAt)
        }.onFailure { error ->
            if (error is CancellationException) throw error
            logger.e(throwable = error)
        }.onSuccess {
            logger.d { initSucceededMessage(startedAt) }
        }.fold(
            onSuccess = { Result.success(InitializationStatus()) },
            onFailure = { error ->
                when (error) {
                    is MediationException -> Result.failure(BidMachineError(error.code, error.message, error))
                    else -> Result.failure(error)
                }
            }
        )
    }

    private suspend fun loadAdapters(startedAt: Long) {
        // Adapter creation runs on the injected dispatcher, not the caller's context.
        val adapters = withContext(dispatcher) {
            adapterRegistry.createAdapters()
        }
        logger.d { adaptersCreatedMessage(adapters) }

        // A failed config fetch throws here, and initialize's runCatching turns it into a failed
        // Result, so no discovery or start happens.
        val config = adapterInstances.fetchConfig(adapters).getOrThrow()
        logger.d { configReceivedMessage(startedAt, config) }

        logger.d { adapterStartedMessage() }
        // Adapters are discovered with the fetched config before either starter runs.
        configApplier.discoverAdapters(adapters, config)

        // The adapter starter is started before the adapter manager.
        adapterStarter.start()
        adapterManager.start()
    }

    private companion object {
        fun initSucceededMessage(startedAt: Long): String =
            "init: event=succeeded elapsedMs=${System.currentTimeMillis() - startedAt}"

        fun adaptersCreatedMessage(adapters: List<*>): String =
            "adapter: event=instances_created adapters=$adapters"

        fun configReceivedMessage(startedAt: Long, config: Any?): String =
            "init: event=config_received elapsedMs=${System.currentTimeMillis() - startedAt} config=$config"

        fun adapterStartedMessage(): String =
            "adapter: event=initialization_started"
    }
}
