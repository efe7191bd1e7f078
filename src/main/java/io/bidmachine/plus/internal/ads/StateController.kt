package io.bidmachine.plus.internal.ads

import io.bidmachine.plus.AdState
import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Holds an ad's state: [intent] is the state its events lead to, [current] the state as the ad
 * object itself may refine it, and [state] follows [current].
 */
abstract class StateController {

    val intent: MutableStateFlow<AdState> = MutableStateFlow(AdState.Idle)

    abstract val current: AdState

    /**
     * The opt-in is needed to implement StateFlow. This flow stores nothing itself: value and
     * replayCache read current on every access.
     */
    @OptIn(ExperimentalForInheritanceCoroutinesApi::class)
    val state: StateFlow<AdState> = object : StateFlow<AdState> {
        override val value: AdState get() = current
        override val replayCache: List<AdState> get() = listOf(current)
        override suspend fun collect(collector: FlowCollector<AdState>): Nothing {
            // This emits only when intent emits. A change to current alone reaches collectors at
            // the next intent change. distinctUntilChanged drops an intent change that leaves
            // current unchanged.
            intent.map { current }.distinctUntilChanged().collect(collector)
            // Collecting intent never returns normally, so this line only gives collect its
            // Nothing type.
            error("state flow completed")
        }
    }

    /**
     * Writing a state equal to the present one emits nothing, because StateFlow drops equal
     * values.
     */
    fun set(state: AdState) {
        intent.value = state
    }

    /**
     * Moves the state the way [event] leads; events that change nothing (a request's success,
     * clicks, revenue, rewards) leave it.
     */
    open fun set(event: LifecycleEvent) {
        when (event) {
            is LifecycleEvent.Loaded, is LifecycleEvent.LoadUpgraded -> set(AdState.Loaded)
            is LifecycleEvent.LoadFailed -> set(AdState.Idle)
            is LifecycleEvent.Impression -> set(AdState.Showing)
            is LifecycleEvent.ShowFailed -> set(AdState.Loaded)
            is LifecycleEvent.Closed -> set(AdState.Consumed)
            is LifecycleEvent.Expired -> set(AdState.Expired)
            is LifecycleEvent.RequestSuccess,
            is LifecycleEvent.RequestFailed,
            is LifecycleEvent.Clicked,
            is LifecycleEvent.RevenuePaid,
            is LifecycleEvent.Rewarded -> Unit
        }
    }
}
