/*
 * Builds and wires the mediation object graph for one app key. Each dependency is a lazy property
 * created on first read, so the graph assembles itself in whatever order callers touch it.
 * sdkInitializer and adObjectFactory are the two entry points, and reading either pulls in
 * engineComponent, sdkEventReporter, the network component and the registry beneath them.
 * Subclasses supply the network component, adapter creator and activity tracker, which the base
 * properties read only lazily.
 */
package io.bidmachine.plus.internal.di

import android.content.Context
import io.bidmachine.plus.internal.IntegrationSdkInitializer
import io.bidmachine.plus.internal.ads.AdObjectFactory
import io.bidmachine.plus.internal.annotation.InternalBidMachineApi
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.extras.ObservableAdExtras
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.internal.mediation.AdObjectFactoryImpl
import io.bidmachine.plus.internal.mediation.MediationConfig
import io.bidmachine.plus.internal.mediation.MediationSdkInitializer
import io.bidmachine.plus.internal.regulations.RegulationRepository
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.ActivityLifecycleTracker
import io.bidmachine.plus.mediation.AdDependencies
import io.bidmachine.plus.mediation.AdInstanceFactory
import io.bidmachine.plus.mediation.AdLoggingConfig
import io.bidmachine.plus.mediation.AdapterInitializer
import io.bidmachine.plus.mediation.AdapterInstanceCreator
import io.bidmachine.plus.mediation.AdapterRegistrar
import io.bidmachine.plus.mediation.AdapterRegistrarImpl
import io.bidmachine.plus.mediation.AdapterRegistry
import io.bidmachine.plus.mediation.AdapterRegistryImpl
import io.bidmachine.plus.mediation.BannerViewFactory
import io.bidmachine.plus.mediation.BannerViewFactoryImpl
import io.bidmachine.plus.mediation.DeferredFetcher
import io.bidmachine.plus.mediation.EngineComponent
import io.bidmachine.plus.mediation.HttpClient
import io.bidmachine.plus.mediation.ImpressionProcessor
import io.bidmachine.plus.mediation.NetworkComponent
import io.bidmachine.plus.mediation.NetworkComponentImpl
import io.bidmachine.plus.mediation.ReferenceHolder
import io.bidmachine.plus.mediation.SdkEventReporter
import io.bidmachine.plus.mediation.SessionTracker
import io.bidmachine.plus.mediation.SessionTrackerImpl
import io.bidmachine.plus.mediation.VisibilityTracker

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
     * Open so subclasses can replace it. The VisibilityTracker it wraps reads
     * activityLifecycleTracker, so reading this property forces the subclass's tracker to be
     * created if it does not exist yet.
     */
    internal open val bannerViewFactory: BannerViewFactory by lazy {
        BannerViewFactoryImpl(
            VisibilityTracker(
                logger,
                activityLifecycleTracker,
            ),
        )
    }

    /**
     * Open for overriding. The same instance is handed to sdkInitializer and, in the subclass, to
     * the network component.
     */
    internal open val sessionTracker: SessionTracker by lazy {
        SessionTrackerImpl(appContext, TagLogger("SessionTracker", logger))
    }

    /**
     * Combines the observable SDK extras with regulationRepository.state as read when this lazy is
     * first accessed.
     */
    internal val mediationConfig: MediationConfig by lazy {
        MediationConfig(
            sdkExtras,
            regulationRepository.state,
        )
    }

    /**
     * One registry instance, passed to both engineComponent and adapterRegistrar.
     */
    internal val adapterRegistry: AdapterRegistry by lazy {
        AdapterRegistryImpl()
    }

    /**
     * Reads httpClient through NetworkComponentImpl, so networkComponent must be that type or the
     * cast throws on first access. The client is paired with the common IO dispatcher, and this
     * same object is given to engineComponent and adObjectFactory.
     */
    internal val impressionRepository: AdDependencies by lazy {
        val httpClient = (networkComponent as NetworkComponentImpl).httpClient.value as HttpClient
        AdDependencies(
            httpClient,
            common.ioDispatcher,
        )
    }

    /**
     * Typed as AdInstanceFactory but built as SdkEventReporter. It takes the deferred fetcher and
     * reference holder from networkComponent and runs on sdkScope with the IO dispatcher.
     */
    internal val sdkEventReporter: AdInstanceFactory by lazy {
        SdkEventReporter(
            sdkScope,
            TagLogger("SdkEvent", logger),
            networkComponent.deferredFetcher.value as DeferredFetcher,
            networkComponent.referenceHolder.value as ReferenceHolder,
            common.ioDispatcher,
        )
    }

    /**
     * Reading this creates adapterRegistry, sdkEventReporter and impressionRepository if they do
     * not exist yet. The logging config also requires networkComponent to be a
     * NetworkComponentImpl.
     */
    internal val engineComponent: EngineComponent by lazy {
        EngineComponent(
            sdkScope,
            logger,
            adapterRegistry,
            networkComponent.deferredFetcher.value as DeferredFetcher,
            sdkEventReporter,
            (networkComponent as NetworkComponentImpl).adLoggingConfig.value as AdLoggingConfig,
            impressionRepository,
            common,
        )
    }

    /**
     * Registers adapters into the shared adapterRegistry according to mediationConfig. It uses an
     * AdapterInitializer with its own log tag.
     */
    internal val adapterRegistrar: AdapterRegistrar by lazy {
        AdapterRegistrarImpl(
            sdkScope,
            TagLogger("AdapterRegistrar", logger),
            common.ioDispatcher,
            AdapterInitializer(TagLogger("AdapterInitializer", logger)),
            adapterRegistry,
            mediationConfig,
        )
    }

    /**
     * Gathers session tracking, adapter creation and registration, deferred fetching and the
     * engine's impression processor. Its first access therefore builds most of the graph,
     * including engineComponent.
     */
    open val sdkInitializer: IntegrationSdkInitializer by lazy {
        MediationSdkInitializer(
            TagLogger("SdkInitializer", logger),
            mediationConfig,
            sessionTracker,
            adapterInstanceCreator,
            networkComponent.deferredFetcher.value as DeferredFetcher,
            adapterRegistrar,
            engineComponent.impressionProcessor.value as ImpressionProcessor,
            common.ioDispatcher,
        )
    }


    /**
     * Created ads receive the engine's adProvider and the main dispatcher, together with the same
     * impressionRepository and sdkEventReporter instances that the engine holds.
     */
    open val adObjectFactory: AdObjectFactory by lazy {
        AdObjectFactoryImpl(
            sdkExtras,
            logger,
            engineComponent.adProvider,
            impressionRepository,
            sdkEventReporter,
            bannerViewFactory,
            common.mainDispatcher,
        )
    }

    /**
     * The three abstract members below are left to subclasses. The base lazies read them only when
     * first accessed, not during base construction.
     */
    internal abstract override val adapterInstanceCreator: AdapterInstanceCreator

    internal abstract override val activityLifecycleTracker: ActivityLifecycleTracker

    internal abstract override val networkComponent: NetworkComponent
}
