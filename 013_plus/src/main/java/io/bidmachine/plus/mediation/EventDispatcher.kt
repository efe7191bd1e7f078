/*
 * Sends SDK ad events to the config store in the background. dispatch reads the current context
 * id, and without one the event is only logged as dropped and nothing is sent. Otherwise it stamps
 * the event with the wall-clock time at dispatch and hands it on.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventDispatcher(
    scoped: DefaultCoroutineScoped,
    private val logger: TagLogger,
    private val configStore: ConfigStore,
    private val contextHolder: ContextHolder,
    private val dispatcher: CoroutineDispatcher,
) : EventBusHolder {
    private val scope: CoroutineScope = scoped.scope

    override fun dispatch(placementId: String?, event: AdEvent) {
        val contextId = contextHolder.contextId.get()
        if (contextId == null) {
            logger.d { droppedReason() }
            return
        }
        val request = SdkEventRequest(
            contextId = contextId,
            eventTimestamp = System.currentTimeMillis(),
            event = event,
            placementId = placementId,
        )
        // Launched in the shared scope on the given dispatcher, so dispatch returns before
        // sendEvent runs.
        scope.launch(dispatcher) {
            configStore.sendEvent(request)
        }
    }

    private fun droppedReason(): String = buildString {
        append("sdk_event")
        append(": event=dropped")
        append(" reason=no_context_id")
    }
}
