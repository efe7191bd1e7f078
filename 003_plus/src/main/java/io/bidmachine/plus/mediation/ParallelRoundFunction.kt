package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

/** Calls [RoundFactory.parallel] with a collector and a [BidType]. */
internal class ParallelRoundFunction(
    private val factory: RoundFactory,
) : (FillResultCollector, BidType) -> RoundExecutor {
    /**
     * Each call asks the factory for a new parallel executor bound to the given collector.
     */
    override fun invoke(collector: FillResultCollector, type: BidType): RoundExecutor {
        return factory.parallel(collector, type)
    }
}
