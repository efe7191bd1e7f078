package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.exchange.AdConfig
import io.bidmachine.plus.exchange.AdObjectFactoryImpl
import io.bidmachine.plus.exchange.BidMachineSdkWrapper
import io.bidmachine.plus.exchange.DefaultAdConfig
import io.bidmachine.plus.exchange.SdkFlowLauncher
import io.bidmachine.plus.exchange.SdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.flow.Flow

/**
 * Dependency container for the exchange integration.
 *
 * Holds the regulations launcher, which is created eagerly, and lazily creates
 * the SDK initializer, the banner view factory and the ad object factory.
 */
@InternalBidMachineApi
open class ExchangeComponent(
    appContext: Context,
    appKey: String,
    private val sdkScope: CoroutineScoped,
    sdkExtras: ObservableAdExtras,
    sdkRegulations: Flow<Regulations.State>,
    common: CommonComponent,
    sdkWrapper: IntegrationSdkWrapper = BidMachineSdkWrapper(),
) : IntegrationComponent(appContext, appKey, sdkExtras) {

    /**
     * Passes regulations state from [sdkRegulations] to the SDK wrapper.
     * Created eagerly in the constructor.
     */
    internal val regulations: SdkFlowLauncher =
        SdkFlowLauncher(sdkScope, common.defaultDispatcher, sdkRegulations, sdkWrapper)

    /** Initializes the SDK. Created on first use. */
    override val sdkInitializer: IntegrationSdkInitializer by lazy {
        // All four constructor arguments are captured by the lazy block and held until first
        // access; they are not retained as properties otherwise.
        SdkInitializer(appContext, appKey, sdkExtras, sdkWrapper)
    }

    /** Banner view config. Created on first use. */
    internal open val bannerViewFactory: AdConfig by lazy {
        // A fresh DefaultAdConfig is created once per component on first access, and every later
        // access returns that same instance.
        DefaultAdConfig()
    }

    /** Factory for ad objects. Created on first use. */
    override val adObjectFactory: AdObjectFactory by lazy {
        AdObjectFactoryImpl(
            common.loggerConfig.logger,
            sdkExtras,
            common.mainDispatcher,
        )
    }

}
