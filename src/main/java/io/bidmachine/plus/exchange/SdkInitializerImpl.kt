/*
 * Applies the logging, test mode, optional endpoint and mediator settings from the config, then
 * asks the wrapper to initialize the SDK with the stored context and app key. It returns the
 * wrapper's result unchanged, and every setting is passed before initialization starts.
 */
package io.bidmachine.plus.exchange

import android.content.Context
import io.bidmachine.plus.AdExtras
import io.bidmachine.plus.InitializationConfig
import io.bidmachine.plus.InitializationStatus
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.setMediator

internal class SdkInitializerImpl(
    private val context: Context,
    private val appKey: String,
    observableAdExtras: ObservableAdExtras,
    private val wrapper: IntegrationSdkWrapper,
) : IntegrationSdkInitializer {

    /**
     * The observable extras are held as AdExtras, which is the type that setMediator is called on.
     */
    private val adExtras: AdExtras = observableAdExtras

    override suspend fun initialize(config: InitializationConfig): Result<InitializationStatus> {
        wrapper.setLoggingEnabled(config.loggingEnabled)
        wrapper.setTestModeEnabled(config.testModeEnabled)
        // A null endpoint skips the call, so only a configured endpoint reaches the wrapper.
        config.endpointUrl?.let(wrapper::setEndpointUrl)
        adExtras.setMediator(config.mediator)
        return wrapper.initialize(context, appKey)
    }

}
