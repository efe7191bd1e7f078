/*
 * Forwards lifecycle events downstream, but drops LoadFailed and RequestFailed once a Loaded,
 * LoadFailed or RequestFailed event has passed. For example, Loaded followed by LoadFailed
 * forwards only Loaded, and a second failure after the first is dropped.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class EventFilterCollector(
    private val loadedFlag: Ref.BooleanRef,
    private val downstream: FlowCollector<LifecycleEvent>,
) : FlowCollector<LifecycleEvent> {

    override suspend fun emit(value: LifecycleEvent) {
        val loadFailed = value is LifecycleEvent.LoadFailed || value is LifecycleEvent.RequestFailed
        if (loadedFlag.element && loadFailed) {
            return
        }
        // The flag can only turn on, and nothing here resets it.
        loadedFlag.element = loadedFlag.element || loadFailed || value is LifecycleEvent.Loaded
        downstream.emit(value)
    }

}
