/*
 * Adapts AdLoaderFactory.parallel to a three-argument function type, so a round executor is built
 * from execution context, bid type and floor progress.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

class ParallelRoundFunction(
    private val factory: AdLoaderFactory
) : (ExecutionContext, BidType, UnitFloorProgress) -> RoundExecutor {

    override fun invoke(
        executionContext: ExecutionContext,
        bidType: BidType,
        unitFloorProgress: UnitFloorProgress
    ): RoundExecutor {
        return factory.parallel(executionContext, bidType, unitFloorProgress)
    }
}
