/*
 * Builds the mediation-backed integration on top of IntegrationComponent, which receives the app
 * context, key and extras. It adds two objects created lazily, on first access, that share one
 * coroutine context and one set of extras. Only the SDK wrapper also gets the regulation state
 * flow.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import androidx.annotation.VisibleForTesting
import io.bidmachine.plus.internal.IntegrationSdkWrapper
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.mediation.BidonSdkWrapper
import io.bidmachine.plus.mediation.MediationAdObjectFactory
import io.bidmachine.plus.regulations.Regulations
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow

@InternalBidMachineApi
internal class MediationComponent(
    appContext: Context,
    appKey: String,
    sdkContext: CoroutineContext,
    sdkExtras: ObservableAdExtras,
    sdkRegulations: Flow<Regulations.State>,
) : IntegrationComponent(appContext, appKey, sdkExtras) {

    @VisibleForTesting
    val sdkWrapper: IntegrationSdkWrapper by lazy {
        BidonSdkWrapper(
            context = sdkContext,
            sdkExtras = sdkExtras,
            sdkRegulation = sdkRegulations
        )
    }

    val adObjectFactory: AdObjectFactory by lazy { MediationAdObjectFactory(sdkContext, sdkExtras) }
}
