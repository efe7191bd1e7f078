/*
 * Wires a mediation module's services lazily: each field is a kotlin Lazy whose initializer calls
 * one of the static create methods, so objects are built on first access and then reused. Several
 * creators downcast the module to MediationComponents to reach its settings and other lazies, so a
 * concrete module that is not a MediationComponents throws ClassCastException on first access.
 * Reading roundExecutor pulls in the whole graph: HTTP client, transport, request builder, loader
 * and binding.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.di.CommonComponent;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.internal.mediation.MediationState;
import io.bidmachine.plus.log.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class MediationModule {

    public final String adUnitId;
    public final Logger logger;
    public final MediationState extrasState;

    public final CommonComponent commonComponent;

    /**
     * LazyKt.lazy uses synchronized initialization, so concurrent first reads still create one
     * instance.
     */
    public final Lazy httpClient = LazyKt.lazy(() -> createHttpClient(MediationModule.this));
    public final Lazy networkRepository = LazyKt.lazy(() -> createNetworkRepository(MediationModule.this));
    public final Lazy requestBuilderFactory = LazyKt.lazy(MediationModule::createRequestBuilder);
    public final Lazy auctionCoordinator = LazyKt.lazy(() -> createAuctionCoordinator(MediationModule.this));
    public final Lazy mediationLoader = LazyKt.lazy(() -> createMediationLoader(MediationModule.this));
    public final Lazy adBinding = LazyKt.lazy(() -> createAdBinding(MediationModule.this));
    public final Lazy roundExecutor = LazyKt.lazy(() -> createRoundExecutor(MediationModule.this));

    public MediationModule(String adUnitId, Logger logger, MediationState extrasState, CommonComponent commonComponent) {
        this.adUnitId = adUnitId;
        this.logger = logger;
        this.extrasState = extrasState;
        this.commonComponent = commonComponent;
    }

    public static final HttpExecutor createHttpClient(MediationModule module) {
        // Every request carries a JSON content type and the mediation version header. It passes
        // through one HttpRequestLogger tagged "Http" and ends at a ChainTerminal running on the
        // common IO dispatcher with the components' settings.
        return new HttpExecutor(MapsKt.mapOf(TuplesKt.to("Content-Type", CollectionsKt.listOf("application/json; charset=UTF-8")), TuplesKt.to("X-Mediation-Version", CollectionsKt.listOf("0.2.0-beta.5"))), CollectionsKt.listOf(new HttpRequestLogger(new TagLogger("Http", module.logger))), new ChainTerminal(module.commonComponent.getIoDispatcher(), ((MediationComponents) module).settings));
    }

    public static final EventTransport createNetworkRepository(MediationModule module) {
        return new EventTransport((HttpExecutor) module.httpClient.getValue(), module.extrasState);
    }

    public static final RequestBuilder createRequestBuilder() {
        return new RequestBuilder();
    }

    public static final ServiceBinding createAuctionCoordinator(MediationModule module) {
        MediationComponents components = ((MediationComponents) module);
        return new ServiceBinding((SessionTracker) components.sessionTracker.getValue(), (ClientPreferences) components.clientPreferences.getValue());
    }

    /**
     * Draws on the ad unit id and state, five lazies from MediationComponents, and this module's
     * auctionCoordinator, which is created here on first use.
     */
    public static final MediationLoader createMediationLoader(MediationModule module) {
        String adUnitId = module.adUnitId;
        MediationState extrasState = module.extrasState;
        MediationComponents components = (MediationComponents) module;
        return new MediationLoader(adUnitId, extrasState, (MediationSettings) components.deviceAdapter.getValue(), (EventStore) components.eventStore.getValue(), (ImpressionLogger) components.impressionLogger.getValue(), (ServiceBinding) module.auctionCoordinator.getValue(), (AdapterProvider) components.networkCache.getValue(), (MediationTimer) components.timer.getValue());
    }

    /**
     * Reads mediationLoader through its lazy, so the binding and the round executor share one
     * MediationLoader instance.
     */
    public static final MediationAdapterBinding createAdBinding(MediationModule module) {
        return new MediationAdapterBinding(module.extrasState, (MediationLoader) module.mediationLoader.getValue());
    }

    public static final ConfigStore createRoundExecutor(MediationModule module) {
        // The EventTransport created by networkRepository is cast to HttpClient here.
        return new ConfigStore((HttpClient) module.networkRepository.getValue(), (MediationAdapterBinding) module.adBinding.getValue(), (MediationLoader) module.mediationLoader.getValue(), (RequestBuilder) module.requestBuilderFactory.getValue(), module.commonComponent.getIoDispatcher());
    }
}
