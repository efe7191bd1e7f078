/*
 * Concrete mediation graph that supplies the three pieces MediationComponent leaves abstract: the
 * network component, the adapter instance creator and the activity lifecycle tracker, each created
 * lazily on first read. The network component in turn reads the base class's mediationConfig and
 * sessionTracker, so those are built along with it.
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
import io.bidmachine.plus.mediation.ActivityLifecycleTrackerImpl
import io.bidmachine.plus.mediation.AdapterInstanceCreator
import io.bidmachine.plus.mediation.AdapterInstanceCreatorImpl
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
     * Shares the SDK scope, the common component and the base's session tracker with the network
     * layer.
     */
    override val networkComponent: NetworkComponent by lazy {
        NetworkComponentImpl(
            appContext,
            appKey,
            sdkScope,
            logger,
            mediationConfig,
            common,
            sessionTracker,
        )
    }

    override val adapterInstanceCreator: AdapterInstanceCreator by lazy {
        AdapterInstanceCreatorImpl(appContext, logger)
    }

    override val activityLifecycleTracker: ActivityLifecycleTracker by lazy {
        // appContext must be an Application, otherwise this cast throws ClassCastException on
        // first access.
        ActivityLifecycleTrackerImpl(logger, appContext as Application)
    }
}
