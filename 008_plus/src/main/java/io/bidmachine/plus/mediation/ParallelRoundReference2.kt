/*
 * Wraps the planner's parallel method as a three-argument function value bound to one
 * ParallelRoundPlanner, so callers can pass it wherever a Function3 from context, bid type and
 * price store to a RoundExecutor is expected.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ParallelRoundReference2(receiver: ParallelRoundPlanner) : FunctionReferenceImpl(
    3,
    receiver,
    ParallelRoundPlanner::class.java,
    "parallel",
    "parallel(Lio/bidmachine/plus/internal/mediation/engine/ExecutionContext;Lio/bidmachine/plus/mediation/stats/models/BidType;Lio/bidmachine/plus/internal/mediation/engine/round/UnitFloorProgress;)Lio/bidmachine/plus/internal/mediation/engine/round/RoundExecutor;",
    0,
),
    Function3<ExecutionContext, BidType, PriceStore, RoundExecutor> {

    /**
     * The receiver stored by the base class is cast back to the planner and the three arguments
     * are passed on unchanged.
     */
    override fun invoke(p1: ExecutionContext, p2: BidType, p3: PriceStore): RoundExecutor =
        (this.receiver as ParallelRoundPlanner).parallel(p1, p2, p3)
}
