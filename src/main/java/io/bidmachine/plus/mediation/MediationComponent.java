/*
 * Base container that lazily builds the mediation HTTP and request stack from the demand id,
 * logger, config and CommonComponent; each Lazy creates its object on first getValue() and then
 * reuses it. httpClient feeds httpRepository. The context holder and preferences feed
 * stateMachine. stateMachine, together with the device, location, ad context, session and consent
 * sources, feeds adUnitManager, which networkManager also uses. unitLoaderFactory combines
 * httpRepository, adUnitManager, networkManager, timeProvider and the IO dispatcher. Several
 * factories cast the component to ContextMediationComponent, so for any other subclass those
 * lazies throw ClassCastException when resolved.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import io.bidmachine.plus.internal.di.CommonComponent;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.internal.mediation.MediationAdState;
import io.bidmachine.plus.log.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class MediationComponent {
    public final Logger logger;
    public final String demandId;
    public final MediationAdState config;
    public final CommonComponent commonComponent;

    public final Lazy<RetryingRequester> httpClient = LazyKt.lazy(() -> MediationComponent.createHttpClient(this));
    public final Lazy<JsonPostClient> httpRepository = LazyKt.lazy(() -> MediationComponent.createHttpRepository(this));
    public final Lazy<ReferenceHolder> timeProvider = LazyKt.lazy(MediationComponent::createTimeProvider);
    public final Lazy<EventBinding> stateMachine = LazyKt.lazy(() -> MediationComponent.createStateMachine(this));
    public final Lazy<RequestInfoBuilder> adUnitManager = LazyKt.lazy(() -> MediationComponent.createAdUnitManager(this));
    public final Lazy<ResponseBinding> networkManager = LazyKt.lazy(() -> MediationComponent.createNetworkManager(this));
    public final Lazy<RtbRepository> unitLoaderFactory = LazyKt.lazy(() -> MediationComponent.createUnitLoaderFactory(this));

    public MediationComponent(@NonNull String demandId,
                              @NonNull Logger logger,
                              @NonNull MediationAdState config,
                              @NonNull CommonComponent commonComponent) {
        this.demandId = demandId;
        this.logger = logger;
        this.config = config;
        this.commonComponent = commonComponent;
    }

    @NonNull
    public static RetryingRequester createHttpClient(@NonNull MediationComponent c) {
        // Every request gets a JSON Content-Type header and a fixed X-Mediation-Version header.
        // Each is logged through an Http-tagged logger and runs on the common IO dispatcher, using
        // the subclass's connection opener.
        return new RetryingRequester(
                MapsKt.mapOf(
                        TuplesKt.to("Content-Type", CollectionsKt.listOf("application/json; charset=UTF-8")),
                        TuplesKt.to("X-Mediation-Version", CollectionsKt.listOf("0.2.0-beta.0"))
                ),
                CollectionsKt.listOf(new HttpRequestLogger(new TagLogger("Http", c.logger))),
                new HttpRequestExecutor(
                        c.commonComponent.getIoDispatcher(),
                        ((ContextMediationComponent) c).adapterInfo
                )
        );
    }

    @NonNull
    public static JsonPostClient createHttpRepository(@NonNull MediationComponent c) {
        // Resolving this also builds httpClient, so both share one requester.
        return new JsonPostClient(c.httpClient.getValue(), c.config);
    }

    @NonNull
    public static ReferenceHolder createTimeProvider() {
        return new ReferenceHolder();
    }

    @NonNull
    public static EventBinding createStateMachine(@NonNull MediationComponent c) {
        ContextMediationComponent cc = (ContextMediationComponent) c;
        return new EventBinding(
                (Identifiable) cc.contextHolder.getValue(),
                (StorageMarker) cc.preferences.getValue()
        );
    }

    @NonNull
    public static RequestInfoBuilder createAdUnitManager(@NonNull MediationComponent c) {
        ContextMediationComponent cc = (ContextMediationComponent) c;
        // Each getValue() here resolves that dependency and creates it if needed, so the first
        // call builds the whole request-info subgraph.
        return new RequestInfoBuilder(
                c.demandId,
                c.config,
                cc.deviceDataSource.getValue(),
                (Bidder) cc.locationProvider.getValue(),
                cc.mediationContext.getValue(),
                c.stateMachine.getValue(),
                cc.sessionDataSource.getValue(),
                cc.consentReader.getValue()
        );
    }

    @NonNull
    public static ResponseBinding createNetworkManager(@NonNull MediationComponent c) {
        // Shares the same adUnitManager instance that unitLoaderFactory receives.
        return new ResponseBinding(c.config, c.adUnitManager.getValue());
    }

    @NonNull
    public static RtbRepository createUnitLoaderFactory(@NonNull MediationComponent c) {
        // Resolving this builds every other lazy in both component classes, either directly or
        // through their dependencies.
        return new RtbRepository(
                c.httpRepository.getValue(),
                c.adUnitManager.getValue(),
                c.networkManager.getValue(),
                c.timeProvider.getValue(),
                c.commonComponent.getIoDispatcher()
        );
    }
}
