/*
 * Builds the exchange integration's regulations controller, SDK initializer and ad object factory
 * from the constructor arguments, and passes the app context, key and extras on to
 * IntegrationComponent. One sdkWrapper, DefaultSdkWrapper unless supplied, is shared by the
 * controller and the initializer. The controller is created with the component, and the other two
 * only on first access.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.exchange.DefaultAdObjectFactory
import io.bidmachine.plus.exchange.DefaultSdkWrapper
import io.bidmachine.plus.exchange.RegulationsController
import io.bidmachine.plus.exchange.SdkInitializerImpl
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.regulations.Regulations
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow

@InternalBidMachineApi
open class ExchangeComponent(
    appContext: Context,
    appKey: String,
    private val sdkContext: CoroutineContext,
    sdkExtras: ObservableAdExtras,
    sdkRegulations: Flow<Regulations.State>,
    common: CommonComponent,
    sdkWrapper: IntegrationSdkWrapper = DefaultSdkWrapper()
) : IntegrationComponent(appContext, appKey, sdkExtras) {

    /**
     * Runs on sdkContext and uses the default dispatcher from common as its I/O context.
     */
    internal val regulations = RegulationsController(
        sdkContext = sdkContext,
        ioContext = common.defaultDispatcher,
        regulationsFlow = sdkRegulations,
        sdkWrapper = sdkWrapper
    )

    override val sdkInitializer: IntegrationSdkInitializer by lazy {
        SdkInitializerImpl(
            appContext = appContext,
            appKey = appKey,
            adExtras = sdkExtras,
            sdkWrapper = sdkWrapper
        )
    }

    /**
     * Gets the SDK coroutine context, the logger from common and the main dispatcher from common;
     * it is built once, on first read.
     */
    override val adObjectFactory: AdObjectFactory by lazy {
        DefaultAdObjectFactory(
            appContext = sdkContext,
            logger = common.loggerConfig.logger,
            adExtras = sdkExtras,
            mainContext = common.mainDispatcher
        )
    }

}
