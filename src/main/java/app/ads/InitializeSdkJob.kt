/*
 * Runs SDK initialization through the owning controller, then records and broadcasts the outcome.
 * On success it logs, stores an InitializedState holding the config and notifies callbacks with a
 * status and no error. On failure it logs, converts the error, stores a FailedState and notifies
 * callbacks with that error and no status. State is written before callbacks run, and callbacks
 * run on the owner's dispatcher.
 */
package app.ads

import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.toBidMachineError
import kotlinx.coroutines.withContext

internal class InitializeSdkJob(
    private val owner: SdkInitController,
    private val config: InitializationConfig
) {
    suspend fun run() {
        // initializeSdk is resolved with owner as receiver, and its result picks which branch
        // below runs.
        with(owner) {
            initializeSdk(config)
        }.onSuccess {
            owner.logger.d { logInitSucceeded() }
            owner.state.value = InitializedState(config)
            withContext(owner.dispatcher) {
                app.ads.NotifyInitCallbacksAction(owner, InitializationStatus(), null).run()
            }
        }.onFailure { error ->
            owner.logger.e(error)
            val bmError = error.toBidMachineError()
            owner.state.value = FailedState(bmError)
            withContext(owner.dispatcher) {
                app.ads.NotifyInitCallbacksAction(owner, null, bmError).run()
            }
        }
    }

    private fun logInitSucceeded(): String =
        buildString {
            append("init: event=succeeded")
        }
}
