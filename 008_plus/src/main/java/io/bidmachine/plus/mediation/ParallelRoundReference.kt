package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

/**
 * Callable reference to [ParallelRoundPlanner.parallel].
 */
class ParallelRoundReference(private val planner: ParallelRoundPlanner) :
    (ExecutionContext, BidType, UnitFloorProgress) -> RoundExecutor {
    /** Creates the parallel round executor. */
    override operator fun invoke(
        context: ExecutionContext,
        bidType: BidType,
        prices: UnitFloorProgress
    ): RoundExecutor = planner.parallel(context, bidType, prices)
}
