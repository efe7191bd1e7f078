/*
 * Passes only Consumed states to the downstream collector; every other AdState emitted here is
 * silently dropped.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.AdState
import kotlinx.coroutines.flow.FlowCollector

internal class ConsumedStateFilter(private val downstream: FlowCollector<AdState>) :
    FlowCollector<AdState> {

    override suspend fun emit(value: AdState) {
        if (value == AdState.Consumed) {
            downstream.emit(value)
        }
    }
}
