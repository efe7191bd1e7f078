package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The default [AdapterEventFlow].
 *
 * [state] keeps one "did it happen?" flag per lifecycle event. An event
 * whose flag was already set is dropped; every other event is emitted to
 * [adEvent], which replays all emitted events to new collectors.
 */
internal class AdapterEventStateHolder : AdapterEventFlow {

    val state: MutableStateFlow<AdapterState> =
        MutableStateFlow(
            AdapterState(
                isLoading = false,
                isLoaded = false,
                isLoadFailed = false,
                isNoFill = false,
                isShown = false,
                isShowFailed = false,
                isRewarded = false,
                isClosed = false,
                isExpired = false,
                isDestroyed = false,
            )
        )

    /**
     * Compare-and-set loop that applies the change atomically and returns the state from before
     * the change. Callers read the old flag to tell whether the event already happened.
     */
    private inline fun transition(crossinline change: (AdapterState) -> AdapterState): AdapterState {
        while (true) {
            val snapshot = state.value
            if (state.compareAndSet(snapshot, change(snapshot))) return snapshot
        }
    }

    /**
     * The flow is created on first emit or collect.
     */
    private val sharedEvents: MutableSharedFlow<AdapterEvent> by lazy {
        createEventFlow()
    }

    override fun emitEvent(event: AdapterEvent) {
        val stateHandled: Boolean = when (event) {
            AdapterEvent.Load -> transition { it.copy(isLoading = true) }
                .isLoading

            is AdapterEvent.Loaded -> transition { it.copy(isLoaded = true) }
                .isLoaded

            is AdapterEvent.LoadFailed -> transition { it.copy(isLoadFailed = true) }
                .isLoadFailed

            AdapterEvent.NoFill -> transition { it.copy(isNoFill = true) }
                .isNoFill

            is AdapterEvent.Shown -> transition { it.copy(isShown = true) }
                .isShown

            is AdapterEvent.ShowFailed -> transition { it.copy(isShowFailed = true) }
                .isShowFailed

            // Impression and Clicked have no state flag and always go to the shared flow.
            is AdapterEvent.Impression -> false

            is AdapterEvent.Clicked -> false

            is AdapterEvent.Rewarded -> transition { it.copy(isRewarded = true) }
                .isRewarded

            is AdapterEvent.Closed -> transition { it.copy(isClosed = true) }
                .isClosed

            is AdapterEvent.Expired -> transition { it.copy(isExpired = true) }
                .isExpired

            AdapterEvent.Destroyed -> transition { it.copy(isDestroyed = true) }
                .isDestroyed
        }
        // A flag that was already true means the event repeats, so the event is dropped. Only the
        // first occurrence of each lifecycle event is emitted.
        if (stateHandled) return
        // With unlimited replay the buffer never fills, so tryEmit does not drop events. Every
        // emitted event stays in memory for the holder's lifetime.
        sharedEvents.tryEmit(event)
    }

    override val adEvent: SharedFlow<AdapterEvent>
        get() = sharedEvents

    companion object {
        // replay = Int.MAX_VALUE: every emitted event is kept and replayed
        // to collectors that subscribe later.
        private fun createEventFlow(): MutableSharedFlow<AdapterEvent> =
            MutableSharedFlow(
                replay = Int.MAX_VALUE,
            )
    }
}
