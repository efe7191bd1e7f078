/*
 * Builds the mediation object graph, with every service created lazily on first read, so creation
 * order follows access order rather than declaration order. A subclass supplies the network
 * component, adapter creator and activity lifecycle tracker, and the lazy blocks here read those
 * overrides, so a subclass must make them usable before any property of this class is first read.
 * The SDK initializer and ad object factory sit at the top of the graph: reading either one pulls
 * in the engine component, event reporter, adapter registry and network pieces beneath them.
 * Shared services such as the adapter registry and impression dependencies are passed to several
 * consumers, and each consumer receives the same single instance.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.mediation.MediationAdObjectFactory
import io.bidmachine.plus.internal.mediation.MediationConfig
import io.bidmachine.plus.internal.mediation.MediationSdkInitializer
import io.bidmachine.plus.internal.regulations.RegulationRepository
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.ActivityLifecycleTracker
import io.bidmachine.plus.mediation.AdapterCreator
import io.bidmachine.plus.mediation.AdapterInitializer
import io.bidmachine.plus.mediation.AdapterRegistrar
import io.bidmachine.plus.mediation.AdapterRegistry
import io.bidmachine.plus.mediation.BannerViewFactory
import io.bidmachine.plus.mediation.DefaultAdapterRegistrar
import io.bidmachine.plus.mediation.DefaultAdapterRegistry
import io.bidmachine.plus.mediation.DefaultBannerViewFactory
import io.bidmachine.plus.mediation.DefaultSdkEventReporter
import io.bidmachine.plus.mediation.DefaultSessionTracker
import io.bidmachine.plus.mediation.EngineComponent
import io.bidmachine.plus.mediation.MediationDependencies
import io.bidmachine.plus.mediation.NetworkComponent
import io.bidmachine.plus.mediation.NetworkComponentImpl
import io.bidmachine.plus.mediation.SdkEventReporter
import io.bidmachine.plus.mediation.SessionTracker
import io.bidmachine.plus.mediation.ViewVisibilityTracker
import io.bidmachine.plus.mediation.VisibilityTracker

/**
 * sdkScope and common are internal because the subclass and the services built here read them.
 */
@InternalBidMachineApi
abstract class MediationComponent(
    appContext: Context,
    appKey: String,
    internal val sdkScope: CoroutineScoped,
    private val logger: Logger,
    sdkExtras: ObservableAdExtras,
    regulationRepository: RegulationRepository,
    internal val common: CommonComponent,
) : IntegrationComponent(appContext, appKey, sdkExtras) {

    /**
     * These three dependencies are narrowed to internal and left to the subclass; every lazy block
     * below may read them.
     */
    internal abstract override val networkComponent: NetworkComponent
    internal abstract override val adapterInstanceCreator: AdapterCreator
    internal abstract override val activityLifecycleTracker: ActivityLifecycleTracker

    /**
     * One logger tagged "VisibilityTracker" is shared by ViewVisibilityTracker and its inner
     * VisibilityTracker, so both write under the same tag. Building this factory also reads
     * activityLifecycleTracker.
     */
    internal open val bannerViewFactory: BannerViewFactory by lazy {
        TagLogger("VisibilityTracker", logger)
            .let { trackerLogger ->
                ViewVisibilityTracker(
                    logger = trackerLogger,
                    activityLifecycleTracker = activityLifecycleTracker,
                    visibilityTracker = VisibilityTracker(trackerLogger),
                )
            }
            .let(::DefaultBannerViewFactory)
    }

    internal open val sessionTracker: SessionTracker by lazy {
        DefaultSessionTracker(
            appContext = appContext,
            logger = TagLogger("SessionTracker", logger),
        )
    }

    /**
     * regulationRepository.state is read once, when the config is first accessed, and is then
     * passed into the config.
     */
    internal val mediationConfig: MediationConfig by lazy {
        MediationConfig(
            sdkExtras = sdkExtras,
            regulationState = regulationRepository.state,
        )
    }

    /**
     * This single registry is handed both to the engine component and to the adapter registrar.
     * Adapters the registrar adds are therefore the same ones the engine looks up.
     */
    internal val adapterRegistry: AdapterRegistry by lazy {
        DefaultAdapterRegistry(
            sdkScope = sdkScope,
            logger = logger,
        )
    }

    /**
     * This requires networkComponent to be a NetworkComponentImpl, because the cast throws
     * ClassCastException on first access for any other implementation. The resulting instance is
     * shared by the engine component and the ad object factory.
     */
    internal val impressionRepository by lazy {
        MediationDependencies(
            storage = (networkComponent as NetworkComponentImpl).impressionStorage.value,
            ioDispatcher = common.ioDispatcher,
        )
    }

    internal val sdkEventReporter: SdkEventReporter by lazy {
        DefaultSdkEventReporter(
            sdkScope = sdkScope,
            logger = TagLogger("SdkEvent", logger),
            networkApi = networkComponent.networkApi.value,
            referenceHolder = networkComponent.referenceHolder.value,
            ioDispatcher = common.ioDispatcher,
        )
    }

    /**
     * This makes the same NetworkComponentImpl cast to reach settings, and it reuses the shared
     * registry, event reporter and impression dependencies instead of building its own.
     */
    internal val engineComponent: EngineComponent by lazy {
        EngineComponent(
            sdkScope = sdkScope,
            logger = logger,
            adapterRegistry = adapterRegistry,
            networkApi = networkComponent.networkApi.value,
            sdkEventReporter = sdkEventReporter,
            settings = (networkComponent as NetworkComponentImpl).settings.value,
            impressionRepository = impressionRepository,
            common = common,
        )
    }

    internal val adapterRegistrar: AdapterRegistrar by lazy {
        DefaultAdapterRegistrar(
            sdkScope = sdkScope,
            logger = TagLogger("AdapterRegistrar", logger),
            ioDispatcher = common.ioDispatcher,
            adapterInitializer = AdapterInitializer(TagLogger("AdapterInitializer", logger)),
            adapterRegistry = adapterRegistry,
            mediationConfig = mediationConfig,
        )
    }

    /**
     * First access builds most of the graph: the session tracker, the adapter registrar, the
     * network API, and the engine component, which is needed for adapterLifecycle.
     */
    open val sdkInitializer: IntegrationSdkInitializer by lazy {
        MediationSdkInitializer(
            logger = TagLogger("SdkInitializer", logger),
            mediationConfig = mediationConfig,
            sessionTracker = sessionTracker,
            adapterCreator = adapterInstanceCreator,
            networkApi = networkComponent.networkApi.value,
            adapterRegistrar = adapterRegistrar,
            adapterLifecycle = engineComponent.adapterLifecycle.value,
            ioDispatcher = common.ioDispatcher,
        )
    }

    /**
     * This shares impressionRepository and sdkEventReporter with the engine component, so ads and
     * the engine report through one reporter and one impression store.
     */
    open val adObjectFactory: AdObjectFactory by lazy {
        MediationAdObjectFactory(
            sdkExtras = sdkExtras,
            sdkLogger = logger,
            adConfig = engineComponent.adConfig,
            dependencies = impressionRepository,
            sdkEventReporter = sdkEventReporter,
            bannerViewFactory = bannerViewFactory,
            mainDispatcher = common.mainDispatcher,
        )
    }
}
