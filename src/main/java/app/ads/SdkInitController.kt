package app.ads

import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.InitializationCallback
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.LoggerConfig
import io.bidmachine.plus.internal.log.TagLogger
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Контроллер инициализации SDK. Хранит состояние инициализации и набор ожидающих коллбэков.
 *
 * `initialize(config, callback)`:
 *   1. [InitializedState] -> коллбэк не сохраняется и уведомляется сразу на `dispatcher`.
 *   2. [InitializingState] -> коллбэк добавляется в набор и ждёт текущую инициализацию.
 *   3. [FailedState] или [NotInitialized] -> коллбэк добавляется, состояние через CAS
 *      переводится в [InitializingState] и запускается инициализация интеграции.
 */

internal class SdkInitController(
    scoped: CoroutineScoped,
    internal val dispatcher: CoroutineDispatcher,
    private val integrationFactory: (IntegrationType) -> IntegrationSdkInitializer,
    private val loggerConfig: LoggerConfig,
    internal val logger: TagLogger,
) {

    private val scope = scoped.scope

    /**
     * Starts as NotInitialized; initialize only moves it to InitializingState, by compare-and-set.
     */
    internal val state = MutableStateFlow<InitState>(NotInitialized.INSTANCE)
    /**
     * Copy-on-write, so adds from initialize do not disturb a snapshot being iterated during
     * notification.
     */
    internal val callbacks = CopyOnWriteArraySet<InitializationCallback>()

    fun initialize(config: InitializationConfig, callback: InitializationCallback) {
        // Runs on every call, including when already initialized, so the last config decides the
        // logging flag.
        loggerConfig.setEnable(config.loggingEnabled)
        // Repeats only when the compare-and-set loses a race and the state has to be read again.
        while (true) {
            when (val cur = state.value) {
                is InitializedState -> {
                    logger.d { logAlreadyInitialized() }
                    // Уже инициализировано: коллбэк не сохраняется, уведомляется сразу.
                    scope.launch(dispatcher) { InitCallbackJob(callback).run() }
                    return
                }
                InitializingState -> {
                    logger.d { logAlreadyInitializing() }
                    // Queued for the notification that runs after the current initialization
                    // finishes.
                    callbacks.add(callback)
                    // The attempt may have finished meanwhile; whoever removes the callback
                    // notifies it.
                    if (state.value != InitializingState && callbacks.remove(callback)) continue
                    return
                }
                is FailedState, NotInitialized.INSTANCE -> {
                    // Added before the compare-and-set, so a winning call can never start
                    // initialization without this callback queued.
                    callbacks.add(callback)
                    if (state.compareAndSet(cur, InitializingState)) {
                        logger.d {
                            describeInitStart(config)
                        }
                        // Uses the scope's default context, not the dispatcher that callbacks are
                        // notified on.
                        scope.launch { InitializeSdkJob(this@SdkInitController, config).run() }
                        return
                    }
                    // CAS проиграл — состояние изменилось, убираем callback и повторяем цикл.
                    callbacks.remove(callback)
                }
            }
        }
    }

    /**
     * Overrides loggingEnabled with the current logger setting, which the latest initialize call
     * may have changed.
     */
    internal suspend fun initializeSdk(config: InitializationConfig) =
        integrationFactory(config.integrationType)
            .initialize(
                config.copy(
                    loggingEnabled = loggerConfig.isEnabled,
                )
            )

    private companion object {
        private fun logAlreadyInitialized() =
            "init: event=ignored reason=already_initialized"

        private fun logAlreadyInitializing() =
            "init: event=queued reason=already_initializing"

        private fun describeInitStart(config: InitializationConfig): String =
            "init: event=started " +
                "integrationType=${config.integrationType} " +
                "loggingEnabled=${config.loggingEnabled} " +
                "testModeEnabled=${config.testModeEnabled} " +
                "endpointUrl=${config.endpointUrl} " +
                "mediator=${config.mediator}"
    }
}
