/*
 * Starts mediation when the SDK initializes. It first stores the test mode, the endpoint and the
 * mediator in the shared mediation state. It then creates the adapters, fetches the init config,
 * initializes the adapters, validates the engine and starts the session tracker, in that order.
 * Any failure along the way becomes a failed Result, except coroutine cancellation, which is
 * rethrown.
 */
package io.bidmachine.plus.internal.mediation

import android.content.Context
import io.bidmachine.plus.BidMachineError
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.setMediator
import io.bidmachine.plus.mediation.AdapterCreator
import io.bidmachine.plus.mediation.AdapterRegistrar
import io.bidmachine.plus.mediation.ConfigMarker
import io.bidmachine.plus.mediation.MediationServerException
import io.bidmachine.plus.mediation.InitConfig
import io.bidmachine.plus.mediation.MediationChecker
import io.bidmachine.plus.mediation.RtbRepository
import io.bidmachine.plus.mediation.SessionTracker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class MediationSdkInitializer(
    private val context: Context,
    private val logger: TagLogger,
    private val mediationConfig: MediationAdState,
    private val sessionTracker: ConfigMarker,
    private val adapterInstanceCreator: AdapterCreator,
    private val rtbQueryFactory: RtbRepository,
    private val adapterRegistrar: AdapterRegistrar,
    private val engineComponent: MediationChecker,
    private val ioDispatcher: CoroutineDispatcher,
) : IntegrationSdkInitializer {

    override suspend fun initialize(config: InitializationConfig): Result<InitializationStatus> {
        // The destroyed flag holds the test-mode value; initializeAdapters reads it back and
        // passes it on as testModeEnabled.
        mediationConfig.destroyed.set(config.testModeEnabled)
        // A null endpoint falls back to the fixed default URL.
        mediationConfig.baseUrl.set(config.endpointUrl ?: "https://api.example")
        mediationConfig.globalExtras.setMediator(config.mediator)
        val startTime = System.currentTimeMillis()
        // runCatching would also catch cancellation, so onFailure rethrows CancellationException
        // to let the calling coroutine's cancellation propagate.
        return runCatching {
            initializeAdapters(startTime)
        }.onFailure { error ->
            if (error is CancellationException) throw error
            logger.e(throwable = error)
        }.onSuccess {
            // The elapsed time covers the whole adapter setup, from just before runCatching until
            // success.
            logger.d { initializedMessage(startTime) }
        }.map {
            InitializationStatus()
        }.let { result ->
            // Errors carrying a code are reported as BidMachineError.
            val error = result.exceptionOrNull()
            // Other failures stay as they were; only MediationServerException is wrapped, and it
            // keeps the original as its cause.
            if (error is MediationServerException) {
                // For example, a MediationServerException with code 500 becomes a failed Result
                // holding a BidMachineError with code 500, the same message, and the original
                // exception as its cause.
                Result.failure(BidMachineError(error.code, error.message, error))
            } else {
                result
            }
        }
    }

    /**
     * Each step depends on the one before it, and getOrThrow turns a failed config fetch into an
     * exception that initialize catches. The session tracker starts only after every earlier step
     * succeeds.
     */
    private suspend fun initializeAdapters(startTime: Long) {
        // Adapter creation runs on the IO dispatcher and starts from an empty LinkedHashSet.
        val adapters = withContext(ioDispatcher) {
            adapterInstanceCreator.createAdapters(LinkedHashSet())
        }
        logger.d { adaptersCreatedMessage(adapters) }
        val initConfig = rtbQueryFactory.processAll(adapters).getOrThrow()
        logger.d { initConfigMessage(startTime, initConfig) }
        logger.d { startingAdaptersMessage() }
        adapterRegistrar.initializeAll(
            context = context,
            adapters = adapters,
            initConfig = initConfig,
            testModeEnabled = mediationConfig.destroyed.get(),
        )
        engineComponent.validate()
        (sessionTracker as SessionTracker).start()
    }

    /**
     * Each message reads the current time when it is built, so the reported durations run up to
     * the moment of logging.
     */
    private companion object {
        fun initializedMessage(startTime: Long): String {
            return "Initialized in ${System.currentTimeMillis() - startTime} ms."
        }

        fun adaptersCreatedMessage(adapters: List<*>): String {
            return "Created adapters instances: $adapters"
        }

        fun initConfigMessage(startTime: Long, initConfig: InitConfig): String {
            return "Init config received in ${System.currentTimeMillis() - startTime} ms.: $initConfig"
        }

        fun startingAdaptersMessage(): String {
            return "Starting adapters initialization"
        }
    }

}
