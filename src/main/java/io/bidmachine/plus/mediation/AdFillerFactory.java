/*
 * Builds the two auction processors used for filling ad units. Each processor gets a lambda that
 * constructs a UnitAdLoader for a unit, plus the shared FillManager. The collaborators held by the
 * constructor (dependencies, slot counter, fill manager, mediation context and logger) are shared
 * by every loader, while ctx, bidType and listener come from each factory call. Both methods wire
 * loaders identically and differ only in the processor class they return.
 */
package io.bidmachine.plus.mediation;

import androidx.annotation.NonNull;

import io.bidmachine.plus.internal.log.TagLogger;
import io.bidmachine.plus.log.Logger;
import io.bidmachine.plus.mediation.stats.models.BidType;

public final class AdFillerFactory {
    public final Logger logger;
    public final MediationContext context;
    public final MediationDependencies dependencies;
    /**
     * Despite its name, this is the ConcurrentSlotCounter handed to every loader; adapterState
     * likewise holds the FillManager.
     */
    public final ConcurrentSlotCounter fillerState;
    public final FillManager adapterState;

    public AdFillerFactory(@NonNull Logger logger,
                           @NonNull MediationContext context,
                           @NonNull MediationDependencies dependencies,
                           @NonNull ConcurrentSlotCounter fillerState,
                           @NonNull FillManager adapterState) {
        this.logger = logger;
        this.context = context;
        this.dependencies = dependencies;
        this.fillerState = fillerState;
        this.adapterState = adapterState;
    }

    /**
     * Every unit gets its own UnitAdLoader and params fetcher, tagged "AdFiller" and "UnitLoader"
     * loggers, sharing ctx, bidType and listener.
     */
    @NonNull
    public final FillAuction createFillAuction(@NonNull ExecutionContext ctx,
                                               @NonNull BidType bidType,
                                               @NonNull TimedValueStore listener) {
        // ctx.getAuctionRequest() is read each time the lambda runs, not once when
        // createFillAuction is called.
        return new FillAuction(unit ->
                new UnitAdLoader(
                        unit,
                        ctx,
                        bidType,
                        listener,
                        this.dependencies,
                        this.fillerState,
                        this.adapterState,
                        this.context,
                        new AuctionParamsFetcher(unit, ctx.getAuctionRequest(), bidType, new TagLogger("AdFiller", this.logger)),
                        new TagLogger("UnitLoader", this.logger)
                ),
                this.adapterState
        );
    }

    @NonNull
    public final AsyncListProcessor createAsyncListProcessor(@NonNull ExecutionContext ctx,
                                                             @NonNull BidType bidType,
                                                             @NonNull TimedValueStore listener) {
        // Builds the same loader as createFillAuction, including a fresh AuctionParamsFetcher and
        // fresh tagged loggers. Any change to loader wiring must be made in both lambdas, or the
        // two processors will diverge.
        return new AsyncListProcessor(unit ->
                new UnitAdLoader(
                        unit,
                        ctx,
                        bidType,
                        listener,
                        this.dependencies,
                        this.fillerState,
                        this.adapterState,
                        this.context,
                        new AuctionParamsFetcher(unit, ctx.getAuctionRequest(), bidType, new TagLogger("AdFiller", this.logger)),
                        new TagLogger("UnitLoader", this.logger)
                ),
                this.adapterState
        );
    }
}
