/*
 * Provides the three platform-bound dependencies that MediationComponent leaves abstract, and each
 * one is built lazily on first read. Its networkComponent is a NetworkComponentImpl, which the
 * base class's casts to NetworkComponentImpl require.
 */
package io.bidmachine.plus.internal.di

import android.app.Application
import android.content.Context
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.regulations.RegulationRepository
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.ActivityLifecycleTracker
import io.bidmachine.plus.mediation.AdapterCreator
import io.bidmachine.plus.mediation.AdapterInstanceCreator
import io.bidmachine.plus.mediation.DefaultActivityLifecycleTracker
import io.bidmachine.plus.mediation.NetworkComponent
import io.bidmachine.plus.mediation.NetworkComponentImpl

@InternalBidMachineApi
class MediationComponentImpl(
    appContext: Context,
    appKey: String,
    sdkScope: CoroutineScoped,
    private val logger: Logger,
    sdkExtras: ObservableAdExtras,
    regulationRepository: RegulationRepository,
    common: CommonComponent,
) : MediationComponent(
    appContext = appContext,
    appKey = appKey,
    sdkScope = sdkScope,
    logger = logger,
    sdkExtras = sdkExtras,
    regulationRepository = regulationRepository,
    common = common,
) {

    /**
     * Building this reads the base class's mediationConfig and sessionTracker, and that read
     * triggers their own lazy creation first.
     */
    override val networkComponent: NetworkComponent by lazy {
        NetworkComponentImpl(
            appContext = appContext,
            appKey = appKey,
            sdkScope = sdkScope,
            logger = logger,
            mediationConfig = mediationConfig,
            common = common,
            sessionTracker = sessionTracker,
        )
    }

    override val adapterInstanceCreator: AdapterCreator by lazy {
        AdapterInstanceCreator(
            appContext = appContext,
            logger = logger,
        )
    }

    /**
     * appContext is cast to Application on first access, so the component must be given the
     * application context. Any other Context throws ClassCastException here.
     */
    override val activityLifecycleTracker: ActivityLifecycleTracker by lazy {
        DefaultActivityLifecycleTracker(
            logger = logger,
            application = appContext as Application,
        )
    }
}
