/*
 * Sends one SDK event through the owner's config store and, if sending fails, logs the failure
 * reason at debug level.
 */
package io.bidmachine.plus.mediation

internal class LogFailureRoutine(
    private val owner: EventDispatcher,
    private val event: SdkEventRequest,
) {
    suspend fun run() {
        owner.configStore.sendSdkEvent(event).onFailure { error ->
            owner.logger.d {
                "sdk_event: event=failed reason=${error.message}"
            }
        }
    }
}
