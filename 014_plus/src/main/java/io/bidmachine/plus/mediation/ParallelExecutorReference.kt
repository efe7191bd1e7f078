/*
 * A function object that builds a RoundExecutor by passing the context, bid type and floor
 * progress unchanged to the factory's parallel method.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.engine.round.RoundExecutor
import io.bidmachine.plus.mediation.stats.models.BidType

class ParallelExecutorReference(
    private val factory: RoundExecutorFactory,
) : (ExecutionContext, BidType, UnitFloorProgress) -> RoundExecutor {
    override fun invoke(context: ExecutionContext, bidType: BidType, progress: UnitFloorProgress): RoundExecutor =
        factory.parallel(context, bidType, progress)
}
