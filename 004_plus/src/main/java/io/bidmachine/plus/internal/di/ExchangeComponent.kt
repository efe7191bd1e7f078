/*
 * Wires the exchange integration around one SDK wrapper, a new BidMachineSdkWrapper unless given,
 * which the regulations launcher and the SDK initializer share. The launcher is built when the
 * component is, while the initializer and ad object factory are each built on first access and
 * reused after that.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.exchange.AdObjectFactoryImpl
import io.bidmachine.plus.exchange.BidMachineSdkWrapper
import io.bidmachine.plus.exchange.EventLauncher
import io.bidmachine.plus.exchange.SdkInitializerImpl
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.flow.Flow

@InternalBidMachineApi
open class ExchangeComponent(
    appContext: Context,
    appKey: String,
    private val sdkScope: CoroutineScoped,
    sdkExtras: ObservableAdExtras,
    sdkRegulations: Flow<Regulations.State>,
    common: CommonComponent,
    sdkWrapper: IntegrationSdkWrapper = BidMachineSdkWrapper()
) : IntegrationComponent(appContext, appKey, sdkExtras) {

    /**
     * Built eagerly with the SDK scope, the default dispatcher and the regulations flow, so it
     * exists as soon as the component does.
     */
    internal val regulations = EventLauncher(
        scoped = sdkScope,
        dispatcher = common.defaultDispatcher,
        flow = sdkRegulations,
        wrapper = sdkWrapper
    )
    override val sdkInitializer: IntegrationSdkInitializer by lazy {
        SdkInitializerImpl(appContext, appKey, sdkExtras, sdkWrapper)
    }
    /**
     * Uses the main dispatcher, not the default one the launcher gets.
     */
    override val adObjectFactory: AdObjectFactory by lazy {
        AdObjectFactoryImpl(
            common.loggerConfig.logger,
            sdkExtras,
            common.mainDispatcher,
        )
    }
}
