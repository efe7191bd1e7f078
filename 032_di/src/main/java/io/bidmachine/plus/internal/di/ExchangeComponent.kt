/*
 * Builds the exchange integration's dependencies from the app context, app key, SDK scope, extras,
 * regulation flow and a shared common component. Regulations are created at construction, while
 * the initializer, banner view factory and ad object factory are created on first read. One
 * sdkWrapper instance is given to both the regulations and the initializer.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.exchange.BannerViewFactory
import io.bidmachine.plus.exchange.DefaultBannerViewFactory
import io.bidmachine.plus.exchange.ExchangeAdObjectFactory
import io.bidmachine.plus.exchange.ExchangeRegulations
import io.bidmachine.plus.exchange.ExchangeSdkInitializer
import io.bidmachine.plus.exchange.DefaultSdkWrapper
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
    sdkWrapper: IntegrationSdkWrapper = DefaultSdkWrapper(),
) : IntegrationComponent(
    appContext,
    appKey,
    sdkExtras
) {

    /**
     * Created eagerly, so constructing the component also creates this, using common's default
     * dispatcher.
     */
    internal val regulations: ExchangeRegulations = ExchangeRegulations(
        sdkScope = sdkScope,
        dispatcher = common.defaultDispatcher,
        sdkRegulations = sdkRegulations,
        sdkWrapper = sdkWrapper
    )

    override val sdkInitializer: IntegrationSdkInitializer by lazy {
        ExchangeSdkInitializer(
            appContext = appContext,
            appKey = appKey,
            sdkExtras = sdkExtras,
            sdkWrapper = sdkWrapper
        )
    }

    /**
     * Open, so a subclass can supply another factory, and adObjectFactory uses that override.
     */
    internal open val bannerViewFactory: BannerViewFactory by lazy {
        DefaultBannerViewFactory()
    }

    /**
     * Built once on first read, with common's main dispatcher as its context and sdkExtras as its
     * extras collector.
     */
    override val adObjectFactory: AdObjectFactory by lazy {
        ExchangeAdObjectFactory(
            logger = common.loggerConfig.logger,
            extrasCollector = sdkExtras,
            context = common.mainDispatcher,
            viewFactory = bannerViewFactory
        )
    }
}
