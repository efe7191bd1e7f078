/*
 * When the object is constructed, it launches a coroutine in the given scope and dispatcher. That
 * coroutine collects regulation states and hands each one to a RegulationsCollector built with the
 * SDK wrapper, so this work begins as soon as the object exists.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class EventLauncher(
    scoped: CoroutineScoped,
    dispatcher: CoroutineDispatcher,
    flow: Flow<Regulations.State>,
    wrapper: IntegrationSdkWrapper,
) {
    init {
        scoped.scope.launch(dispatcher) {
            flow.collect(RegulationsCollector(wrapper))
        }
    }
}
