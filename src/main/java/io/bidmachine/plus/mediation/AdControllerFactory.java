/*
 * Holds the shared dependencies for one placement and assembles a new AuctionController from them
 * on each createAdController call. The ListenerRegistry and the AdmissionController are created
 * lazily on first use and then reused. Every controller from one factory, and the admission
 * controller itself, therefore share the same registry instance. Each controller instead gets its
 * own DefaultCoroutineScoped, built from the factory scope's coroutine context, and its own logger
 * tagged with the placement.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped;
import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.log.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AdControllerFactory {

    public final DefaultCoroutineScoped scope;
    public final CoroutineDispatcher dispatcher;
    public final Logger logger;
    public final CacheStore config;
    public final AdapterState settings;
    public final AuctionRequestHandler policy;
    public final String placement;

    public AdControllerFactory(
            DefaultCoroutineScoped scope,
            CoroutineDispatcher dispatcher,
            Logger logger,
            CacheStore config,
            AdapterState settings,
            AuctionRequestHandler policy,
            String placement
    ) {
        this.scope = scope;
        this.dispatcher = dispatcher;
        this.logger = logger;
        this.config = config;
        this.settings = settings;
        this.policy = policy;
        this.placement = placement;
    }

    public final Lazy helperLazy = LazyKt.lazy(AdControllerFactory::createHelper);

    /**
     * Java field initializers run before the constructor body, but this lambda runs only on the
     * first getValue, when the fields it reads are already set. Kotlin's default lazy is
     * synchronized, so concurrent first calls still create a single instance.
     */
    public final Lazy cacheLazy = LazyKt.lazy(() -> createAdCache(this));

    public final AuctionController createAdController() {
        return new AuctionController(
                new DefaultCoroutineScoped(scope.getScope().getCoroutineContext()),
                dispatcher,
                new TagLogger("AdController_" + placement, logger),
                (AdmissionController) cacheLazy.getValue(),
                settings,
                (ListenerRegistry) helperLazy.getValue(),
                policy,
                config,
                placement
        );
    }

    public static final ListenerRegistry createHelper() {
        return new ListenerRegistry();
    }

    public static final AdmissionController createAdCache(AdControllerFactory factory) {
        return new AdmissionController(factory.scope,
                new TagLogger("AdCache_" + factory.placement, factory.logger),
                factory.config,
                factory.settings,
                (ListenerRegistry) factory.helperLazy.getValue(),
                factory.placement
        );
    }
}
