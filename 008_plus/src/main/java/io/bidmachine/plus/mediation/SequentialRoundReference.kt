package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

/**
 * Callable reference to [ParallelRoundPlanner.sequential].
 */
class SequentialRoundReference(private val planner: ParallelRoundPlanner) :
    (ExecutionContext, BidType, UnitFloorProgress) -> RoundExecutor {
    /** Creates the sequential round executor. */
    override operator fun invoke(
        context: ExecutionContext,
        bidType: BidType,
        prices: UnitFloorProgress
    ): RoundExecutor = planner.sequential(context, bidType, prices)
}
