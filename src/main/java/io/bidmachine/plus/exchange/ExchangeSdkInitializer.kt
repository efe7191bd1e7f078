/*
 * Applies an initialization config to the SDK wrapper and the shared ad extras, then starts the
 * SDK and returns the wrapper's result unchanged.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.setMediator

class ExchangeSdkInitializer internal constructor(
    private val context: Context,
    private val appKey: String,
    private val extras: ObservableAdExtras,
    private val wrapper: IntegrationSdkWrapper,
) : IntegrationSdkInitializer {

    /**
     * Every configuration step runs before wrapper.initialize, so the SDK starts with logging,
     * test mode, endpoint and mediator already set.
     */
    override suspend fun initialize(config: InitializationConfig): Result<InitializationStatus> {
        wrapper.setLoggingEnabled(config.loggingEnabled)
        wrapper.setTestModeEnabled(config.testModeEnabled)
        val endpointUrl = config.endpointUrl
        // A null endpoint leaves the wrapper's endpoint as it was.
        if (endpointUrl != null) {
            wrapper.setEndpointUrl(endpointUrl)
        }
        extras.setMediator(config.mediator)
        return wrapper.initialize(context, appKey)
    }

}
