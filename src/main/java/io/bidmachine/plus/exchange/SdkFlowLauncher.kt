package io.bidmachine.plus.exchange

import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class SdkFlowLauncher(
    scoped: CoroutineScoped,
    context: CoroutineDispatcher,
    eventsFlow: Flow<Regulations.State>,
    sdkWrapper: IntegrationSdkWrapper,
) {

    init {
        // Collection runs on the given dispatcher and lives as long as the scope, pushing every
        // regulations state to the regulations collector.
        scoped.scope.launch(context) {
            eventsFlow.collect(RegulationsCollector(sdkWrapper))
        }
    }
}
