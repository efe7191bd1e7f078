/*
 * Builds ad unit loaders. loaderFor and fillerFor each return a wrapper around a lambda. For each
 * RequestParams2 it receives, that lambda calls a static builder that assembles a new
 * AdUnitLoader. Each loader gets its own AdFiller, AdRequestContext and AdMediationAuction. The
 * logger, adapter registry, event sink, timeouts and event source are the factory's own instances,
 * handed to every loader. The execution context, bid type and timestamped values are captured when
 * the wrapper is made and reused on every call.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.stats.models.BidType;

public final class AdLoaderFactory {
    public final Logger logger;
    public final AdapterRegistry adapterRegistry;
    public final MediationSettings2 eventSink;
    public final ScopeProvider timeouts;
    public final ConcurrentAdRegistry eventSource;

    public AdLoaderFactory(Logger logger, AdapterRegistry adapterRegistry, MediationSettings2 eventSink, ScopeProvider scopeProvider, ConcurrentAdRegistry concurrentAdRegistry) {
        this.logger = logger;
        this.adapterRegistry = adapterRegistry;
        this.eventSink = eventSink;
        this.timeouts = scopeProvider;
        this.eventSource = concurrentAdRegistry;
    }

    /**
     * Makes two tagged views of the factory logger. "UnitLoader" is given to both the auction and
     * the unit loader, and "AdFiller" to the filler. The filler is seeded with the context's
     * auction request and previous eCPM.
     */
    public static final AdSessionHandle createLoader(AdLoaderFactory adLoaderFactory, ExecutionContext executionContext, BidType bidType, TimestampedValues timestampedValues, RequestParams2 requestParams) {
        TagLogger unitLogger = new TagLogger("UnitLoader", adLoaderFactory.logger);
        TagLogger fillerLogger = new TagLogger("AdFiller", adLoaderFactory.logger);
        AdFiller adFiller = new AdFiller(requestParams, executionContext.auctionRequest, bidType, fillerLogger, executionContext.previousEcpm);
        // The same timeouts ScopeProvider goes to both the unit loader and the auction it wraps.
        return new AdUnitLoader(executionContext, requestParams, bidType, timestampedValues, adLoaderFactory.eventSink, adLoaderFactory.timeouts, new AdRequestContext(executionContext, requestParams, bidType), new AdMediationAuction(executionContext, requestParams, adLoaderFactory.adapterRegistry, adFiller, adLoaderFactory.timeouts, unitLogger), adLoaderFactory.eventSource, unitLogger);
    }

    /**
     * Assembles the same object graph as createLoader. fillerFor is the path that reaches it.
     */
    public static final AdSessionHandle createFillingLoader(AdLoaderFactory adLoaderFactory, ExecutionContext executionContext, BidType bidType, TimestampedValues timestampedValues, RequestParams2 requestParams) {
        TagLogger unitLogger = new TagLogger("UnitLoader", adLoaderFactory.logger);
        TagLogger fillerLogger = new TagLogger("AdFiller", adLoaderFactory.logger);
        AdFiller adFiller = new AdFiller(requestParams, executionContext.auctionRequest, bidType, fillerLogger, executionContext.previousEcpm);
        return new AdUnitLoader(executionContext, requestParams, bidType, timestampedValues, adLoaderFactory.eventSink, adLoaderFactory.timeouts, new AdRequestContext(executionContext, requestParams, bidType), new AdMediationAuction(executionContext, requestParams, adLoaderFactory.adapterRegistry, adFiller, adLoaderFactory.timeouts, unitLogger), adLoaderFactory.eventSource, unitLogger);
    }

    public final WinnerSelector loaderFor(ExecutionContext executionContext, BidType bidType, TimestampedValues timestampedValues) {
        // The lambda casts its argument to RequestParams2, so any other argument type fails with
        // ClassCastException when the selector invokes it.
        return new WinnerSelector(requestParams -> createLoader(this, executionContext, bidType, timestampedValues, (RequestParams2) requestParams), this.timeouts);
    }

    public final ConditionsLoader fillerFor(ExecutionContext executionContext, BidType bidType, TimestampedValues timestampedValues) {
        // Unlike loaderFor, this passes no ScopeProvider to the wrapper itself. The loaders it
        // builds still receive the factory's timeouts.
        return new ConditionsLoader(requestParams -> createFillingLoader(this, executionContext, bidType, timestampedValues, (RequestParams2) requestParams));
    }
}
