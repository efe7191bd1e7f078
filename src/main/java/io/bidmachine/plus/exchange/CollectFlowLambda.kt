/*
 * Collects the source flow through an EventFilterCollector that has a fresh loaded flag. Each
 * collection therefore starts its filtering from a clean state and forwards events to the given
 * collector.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.internal.ads.lifecycle.LifecycleEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CollectFlowLambda(
    private val flow: Flow<LifecycleEvent>,
) : suspend (FlowCollector<LifecycleEvent>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<LifecycleEvent>) {
        val loadedFlag = Ref.BooleanRef()
        flow.collect(EventFilterCollector(loadedFlag, collector))
    }

}
