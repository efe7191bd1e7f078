/*
 * Owns a coroutine scope built from the caller's context plus the given dispatcher, and starts
 * collecting the supplied flow into a WrapperFlowCollector around the SDK wrapper as soon as it is
 * built; destroy hands teardown to the inner scope.
 */
package io.bidmachine.plus.exchange

import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class FlowExchangeScope(
    currentContext: CoroutineContext,
    dispatcher: CoroutineDispatcher,
    flow: Flow<*>,
    wrapper: IntegrationSdkWrapper,
) : CoroutineScoped {

    override val coroutineContext: CoroutineContext get() = scoped.coroutineContext
    override val scope: CoroutineScope get() = scoped.scope
    /**
     * The two getters above read this field on every call, so it can be declared after them.
     */
    private val scoped = DefaultCoroutineScoped(
        context = currentContext + dispatcher
    ).also { scoped ->
        scoped.scope.launch {
            // Collection runs in this scope until the flow completes or the coroutine is
            // cancelled.
            flow.collect(WrapperFlowCollector(wrapper))
        }
    }

    override fun destroy() {
        scoped.destroy()
    }

}
