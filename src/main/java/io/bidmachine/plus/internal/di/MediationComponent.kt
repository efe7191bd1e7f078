/*
 * Lazily wires the mediation stack for one SDK instance: subclasses provide the network component,
 * the adapter creator and the pause/resume listener, and the lazy properties here build everything
 * else from them. Nothing is created until a property is first read, so reading sdkInitializer or
 * adObjectFactory pulls in, in turn, the engine component, the mediation state, the exclusion
 * store and the impression repository. Each lazy property yields one instance per component, so
 * the mediation state and the exclusion store seen by the engine, the registrar and the
 * initializer are the same objects. Only the regulation scope is built eagerly, at construction.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.mediation.MediationAdObjectFactory
import io.bidmachine.plus.internal.mediation.MediationAdState
import io.bidmachine.plus.internal.mediation.MediationSdkInitializer
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.AdapterInitializer
import io.bidmachine.plus.mediation.AdapterCreator
import io.bidmachine.plus.mediation.AdapterRegistrar
import io.bidmachine.plus.mediation.AdapterRegistrarImpl
import io.bidmachine.plus.mediation.ConfigMarker
import io.bidmachine.plus.mediation.ContextMediationComponent
import io.bidmachine.plus.mediation.MediationChecker
import io.bidmachine.plus.mediation.MediationEngineComponent
import io.bidmachine.plus.mediation.ExclusionStore
import io.bidmachine.plus.mediation.Listener
import io.bidmachine.plus.mediation.MediationDependencies
import io.bidmachine.plus.mediation.RegulationScope
import io.bidmachine.plus.mediation.SessionTracker
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.regulations.RegulationRepository
import kotlinx.coroutines.flow.map
import kotlin.coroutines.CoroutineContext

@InternalBidMachineApi
internal abstract class MediationComponent internal constructor(
    appContext: Context,
    appKey: String,
    sdkScope: CoroutineScoped,
    private val logger: Logger,
    sdkExtras: ObservableAdExtras,
    sdkRegulations: RegulationRepository,
    internal val common: CommonComponent
) : IntegrationComponent(appContext, appKey, sdkExtras) {

    /**
     * Read once from the SDK scope and handed to the regulation scope, engine, registrar and ad
     * object factory, so they all run under the same coroutine context as the SDK.
     */
    private val sdkContext: CoroutineContext = sdkScope.coroutineContext

    /**
     * The engine and impression repository below cast this to ContextMediationComponent, so an
     * implementation of any other type fails with ClassCastException when either is first read.
     */
    abstract val networkComponent: io.bidmachine.plus.mediation.MediationComponent

    abstract val adapterInstanceCreator: AdapterCreator

    abstract val pauseResumeObserver: Listener

    /**
     * Open so a subclass can swap the tracker; the initializer later casts it to SessionTracker,
     * so a replacement of another type fails at the end of initialization.
     */
    internal open val sessionTracker: ConfigMarker by lazy {
        SessionTracker(appContext, TagLogger("SessionTracker", logger))
    }

    /**
     * Built in the constructor rather than lazily; every regulation repository state is mapped
     * down to its regulation before entering the scope.
     */
    internal val regulations: RegulationScope = RegulationScope(
        sdkContext,
        common.defaultDispatcher,
        sdkRegulations.state.map { it.regulation },
    )

    internal val mediationConfig: MediationAdState by lazy {
        MediationAdState(
            sdkExtras,
            regulations.stateInFlow,
        )
    }

    /**
     * The same store goes to the engine and, as setStore, to the registrar, so exclusions written
     * during adapter initialization are visible to the engine.
     */
    internal val adapterRegistry: ExclusionStore by lazy {
        ExclusionStore()
    }

    internal val impressionRepository: MediationDependencies by lazy {
        MediationDependencies(
            (networkComponent as ContextMediationComponent).preferences.value,
            common.ioDispatcher,
        )
    }

    /**
     * First access also creates networkComponent, mediationConfig, adapterRegistry and
     * impressionRepository, and reads the lazy values of the unit loader factory and location
     * provider.
     */
    internal val engineComponent: MediationEngineComponent by lazy {
        MediationEngineComponent(
            sdkContext,
            logger,
            mediationConfig,
            adapterRegistry,
            networkComponent.unitLoaderFactory.value,
            (networkComponent as ContextMediationComponent).locationProvider.value,
            impressionRepository,
            common,
        )
    }

    internal val adapterRegistrar: AdapterRegistrar by lazy {
        AdapterRegistrarImpl(
            sdkContext = sdkContext,
            logger = TagLogger("AdapterRegistrar", logger),
            ioDispatcher = common.ioDispatcher,
            marker = AdapterInitializer(TagLogger("AdapterInitializer", logger)),
            setStore = adapterRegistry,
            loggerConfig = common.loggerConfig,
            regulation = regulations.stateInFlow,
        )
    }

    /**
     * The engine's mediationChecker value is cast to MediationChecker, so building the initializer
     * also builds the whole engine component.
     */
    override val sdkInitializer: IntegrationSdkInitializer by lazy {
        MediationSdkInitializer(
            context = appContext,
            logger = TagLogger("SdkInitializer", logger),
            mediationConfig = mediationConfig,
            sessionTracker = sessionTracker,
            adapterInstanceCreator = adapterInstanceCreator,
            rtbQueryFactory = networkComponent.unitLoaderFactory.value,
            adapterRegistrar = adapterRegistrar,
            engineComponent = engineComponent.mediationChecker.value as MediationChecker,
            ioDispatcher = common.ioDispatcher,
        )
    }

    /**
     * The lambda defers the engine lookup: each call resolves the engine for the given key and
     * creates a fresh ad controller from it.
     */
    override val adObjectFactory: AdObjectFactory by lazy {
        MediationAdObjectFactory(
            sdkContext,
            sdkExtras,
            logger,
            { key -> engineComponent.engineFor(key).createAdController() },
            impressionRepository,
            pauseResumeObserver,
            common.mainDispatcher,
        )
    }
}
