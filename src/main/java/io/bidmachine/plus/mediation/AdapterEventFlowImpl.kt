/*
 * Forwards adapter events to a shared flow at most once per event kind. Each emitEvent call
 * atomically sets that kind's flag in a state flow and emits only if the flag was unset before, so
 * repeated or concurrent calls for one kind let exactly one event through. LoadFailed and NoFill
 * share a flag, so only the first of the two passes.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.getAndUpdate

internal class AdapterEventFlowImpl : AdapterEventFlow {

    private val state = MutableStateFlow(
        EventState(false, false, false, false, false, false, false, false, false)
    )
    /**
     * The flow is created on the first read of adEvent or on the first forwarded event, whichever
     * comes first.
     */
    private val adEventFlow = lazy { createSharedFlow() }

    override val adEvent: SharedFlow<AdapterEvent>
        get() = adEventFlow.value

    override fun emitEvent(event: AdapterEvent) {
        // Flag from the previous state: each event kind is forwarded only the first time.
        val success = when (event) {
            is AdapterEvent.Fill -> update { it.copy(filled = true) }.filled
            is AdapterEvent.LoadFailed, AdapterEvent.NoFill -> update { it.copy(loadFailed = true) }.loadFailed
            is AdapterEvent.Shown -> update { it.copy(shown = true) }.shown
            is AdapterEvent.ShowFailed -> update { it.copy(showFailed = true) }.showFailed
            is AdapterEvent.PaidRevenue -> update { it.copy(paidRevenue = true) }.paidRevenue
            is AdapterEvent.Clicked -> update { it.copy(clicked = true) }.clicked
            is AdapterEvent.OnReward -> update { it.copy(reward = true) }.reward
            is AdapterEvent.Closed -> update { it.copy(closed = true) }.closed
            is AdapterEvent.Expired -> update { it.copy(expired = true) }.expired
        }
        if (!success) {
            // With zero replay, an event emitted while nothing collects is not kept for later
            // collectors; the unbounded buffer keeps tryEmit from failing when collectors are
            // slow.
            adEventFlow.value.tryEmit(event)
        }
    }

    /**
     * getAndUpdate applies the transform atomically and returns the state before the change, which
     * is what the flag check needs.
     */
    private fun update(transform: (EventState) -> EventState): EventState = state.getAndUpdate(transform)

    companion object {
        fun createSharedFlow(): MutableSharedFlow<AdapterEvent> =
            MutableSharedFlow(0, Int.MAX_VALUE, BufferOverflow.SUSPEND)
    }
}
