/*
 * Immutable holder that ties together the execution context, request params and bid type of one
 * request. The field unit holds the ExecutionContext and placement holds the RequestParams2.
 */
package io.bidmachine.plus.mediation;

import io.bidmachine.plus.mediation.stats.models.BidType;

public final class AdRequestContext {
    public final ExecutionContext unit;
    public final RequestParams2 placement;
    public final BidType bidType;

    public AdRequestContext(ExecutionContext executionContext, RequestParams2 requestParams, BidType bidType) {
        this.unit = executionContext;
        this.placement = requestParams;
        this.bidType = bidType;
    }
}
