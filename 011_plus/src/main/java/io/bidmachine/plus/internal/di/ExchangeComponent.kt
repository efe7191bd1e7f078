/*
 * Builds the exchange integration's parts from one set of constructor arguments, handing the same
 * sdkWrapper to both the regulations scope and the SDK initializer.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.exchange.ExchangeAdObjectFactory
import io.bidmachine.plus.exchange.FlowExchangeScope
import io.bidmachine.plus.exchange.ExchangeSdkInitializer
import io.bidmachine.plus.exchange.BidMachineSdkWrapper
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.regulations.Regulations
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

@InternalBidMachineApi
open class ExchangeComponent(
	appContext: Context,
	appKey: String,
	private val sdkContext: CoroutineContext,
	sdkExtras: ObservableAdExtras,
	sdkRegulations: Flow<Regulations.State>,
	common: CommonComponent,
	sdkWrapper: IntegrationSdkWrapper = BidMachineSdkWrapper()
) : IntegrationComponent(appContext, appKey, sdkExtras) {

	/**
	 * Built eagerly at construction, unlike the two lazy members below, and runs on the default
	 * dispatcher taken from common.
	 */
	internal val regulations: FlowExchangeScope =
		FlowExchangeScope(
			sdkContext,
			common.defaultDispatcher,
			sdkRegulations,
			sdkWrapper
		)

	/**
	 * Created on first access and then reused; the lazy delegate's default locking yields one
	 * instance even under concurrent access.
	 */
	override val sdkInitializer: IntegrationSdkInitializer by lazy {
		ExchangeSdkInitializer(appContext, appKey, sdkExtras, sdkWrapper)
	}

	/**
	 * Also lazy, but uses the main dispatcher from common rather than the default one.
	 */
	override val adObjectFactory: AdObjectFactory by lazy {
		ExchangeAdObjectFactory(sdkContext, sdkExtras, common.mainDispatcher)
	}
}
