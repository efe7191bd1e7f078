package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.adapter.AdapterEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * filters incoming events and passes through only those classified as expired
 */
class ExpiredEventFilter(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Every other event is dropped silently; only expiry reaches downstream.
        if (value is AdapterEvent.Expired) {
            downstream.emit(value)
        }
    }
}
