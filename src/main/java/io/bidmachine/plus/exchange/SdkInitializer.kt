/*
 * Applies an InitializationConfig to the SDK wrapper, then initializes it with the stored context
 * and app key. Logging, test mode, the optional endpoint and the mediator extra are set before
 * initialize, so they are in place when the SDK starts. A null endpoint leaves the wrapper's
 * endpoint untouched.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.setMediator

internal class SdkInitializer(
    private val context: Context,
    private val appKey: String,
    private val extras: ObservableAdExtras,
    private val wrapper: IntegrationSdkWrapper,
) : IntegrationSdkInitializer {

    override suspend fun initialize(
        config: InitializationConfig,
    ): Result<InitializationStatus> {
        wrapper.setLoggingEnabled(config.loggingEnabled)
        wrapper.setTestModeEnabled(config.testModeEnabled)
        config.endpointUrl?.let {
            wrapper.setEndpointUrl(it)
        }
        extras.setMediator(config.mediator)
        return wrapper.initialize(context, appKey)
    }
}
