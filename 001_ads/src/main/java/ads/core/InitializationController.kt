/*
 * InitializationController runs SDK initialization once per attempt and records progress in a
 * state flow that moves from NotInitialized or FailedState to InitializingState, then to
 * InitializedState or FailedState. Callers waiting on an attempt queue their callbacks in a
 * concurrent set. The coroutine that finishes the attempt drains that set on the dispatcher and
 * passes each callback either a status or an error. Callers arriving after success are notified
 * directly, and a failed state allows a new attempt. State changes use compareAndSet inside a
 * loop, so concurrent callers reading the same state produce only one new attempt.
 */
package ads.core

import io.bidmachine.plus.InitializationCallback
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.IntegrationType
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.log.LoggerConfig
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.toBidMachineError
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InitializationController internal constructor(
  scoped: CoroutineScoped,
  private val dispatcher: CoroutineDispatcher,
  private val initializerFactory: (IntegrationType) -> IntegrationSdkInitializer,
  private val loggerConfig: LoggerConfig,
  private val logger: TagLogger
) {

  private val scope = scoped.scope
  private val state = MutableStateFlow<InitializationState>(NotInitialized)
  private val callbacks = CopyOnWriteArraySet<InitializationCallback>()

  fun initialize(
    config: InitializationConfig,
    callback: InitializationCallback
  ) {
    // The logging flag is applied on every call, even when initialization has already finished.
    loggerConfig.enable = config.loggingEnabled
    // Each branch either breaks or continues; continue re-reads the state after it changed under
    // this caller.
    while (true) {
      val cached = state.value
      when (cached) {
        is InitializedState -> {
          logger.d { alreadyInitializedMessage() }
          // The config passed now is only used for the logging flag; a fresh InitializationStatus
          // is reported.
          scope.launch(dispatcher) { callback.onInitialized(InitializationStatus(), null) }
          break
        }
        InitializingState -> {
          logger.d { alreadyInitializingMessage() }
          callbacks.add(callback)
          // The attempt may have finished meanwhile; whoever removes the callback notifies it.
          if (state.value != InitializingState && callbacks.remove(callback)) continue
          break
        }
        NotInitialized,
        is FailedState -> {
          // The callback is added before the state switch, so the drain at the end of this attempt
          // includes it.
          callbacks.add(callback)
          // Another caller may have changed the state meanwhile; retry in that case.
          if (state.compareAndSet(cached, InitializingState)) {
            logger.d { buildConfigMessage(config) }
            // The initializer runs in the scope's own context; only the callback notifications
            // switch to dispatcher.
            scope.launch {
              val result: Result<InitializationStatus> = initializeSuspend(config)
              result.fold(
                onSuccess = {
                  logger.d { successMessage() }
                  state.value = InitializedState(config)
                  val status = InitializationStatus()
                  withContext(dispatcher) {
                    // Takes a snapshot and removes each entry, so each queued callback fires once
                    // per attempt.
                    val toNotify = callbacks.toList().filter { callbacks.remove(it) }
                    toNotify.forEach { it.onInitialized(status, null) }
                  }
                },
                onFailure = { error ->
                  logger.e(error)
                  val bidMachineError = error.toBidMachineError()
                  state.value = FailedState(bidMachineError)
                  withContext(dispatcher) {
                    // Callbacks added after this drain are handled by the next call, since
                    // FailedState lets a caller start a new attempt.
                    val toNotify = callbacks.toList().filter { callbacks.remove(it) }
                    toNotify.forEach { it.onInitialized(null, bidMachineError) }
                  }
                }
              )
            }
            break
          } else {
            // Example: callers A and B both read NotInitialized, A wins compareAndSet, and B
            // removes its callback here, loops, sees InitializingState and queues it for A's
            // attempt.
            callbacks.remove(callback)
          }
        }
      }
    }
  }

  companion object {
    private fun buildConfigMessage(config: InitializationConfig): String =
      "integrationType=${config.integrationType}, loggingEnabled=${config.loggingEnabled}, testModeEnabled=${config.testModeEnabled}, endpointUrl=${config.endpointUrl}, mediator=${config.mediator}"

    private fun successMessage(): String = "success"

    private fun alreadyInitializingMessage(): String = "already initializing"

    private fun alreadyInitializedMessage(): String = "already initialized"
  }

  private suspend fun initializeSuspend(config: InitializationConfig): Result<InitializationStatus> {
    // The initializer is built from the factory for the config's integrationType on every attempt.
    val initializer = initializerFactory(config.integrationType)
    return initializer.initialize(config)
  }
}
