/*
 * Concrete mediation component that supplies the three members its base leaves abstract, each
 * built lazily on first read. The network component is handed the base's mediation state and
 * session tracker, so it shares those instances with the engine and the initializer.
 */
package io.bidmachine.plus.internal.di

import android.app.Application
import android.content.Context
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.AdapterInstanceCreator
import io.bidmachine.plus.mediation.AdapterCreator
import io.bidmachine.plus.mediation.AppStateTracker
import io.bidmachine.plus.mediation.ContextMediationComponent
import io.bidmachine.plus.mediation.Listener
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.regulations.RegulationRepository

@InternalBidMachineApi
internal class MediationComponentImpl(
    appContext: Context,
    appKey: String,
    sdkScope: CoroutineScoped,
    private val logger: Logger,
    sdkExtras: ObservableAdExtras,
    sdkRegulations: RegulationRepository,
    common: CommonComponent,
) : MediationComponent(
    appContext,
    appKey,
    sdkScope,
    logger,
    sdkExtras,
    sdkRegulations,
    common
) {

    /**
     * Must stay a ContextMediationComponent, because the base class casts it to reach preferences
     * and the location provider.
     */
    override val networkComponent: io.bidmachine.plus.mediation.MediationComponent by lazy {
        ContextMediationComponent(
            appContext,
            appKey,
            logger,
            mediationConfig,
            common,
            sessionTracker,
        )
    }

    override val adapterInstanceCreator: AdapterCreator by lazy {
        AdapterInstanceCreator(appContext, logger)
    }

    /**
     * Casts the context to Application, so building this listener throws ClassCastException when
     * the component was created with any other Context.
     */
    override val pauseResumeObserver: Listener by lazy {
        AppStateTracker(
            logger,
            appContext as Application,
        )
    }
}
