/*
 * Adapts AdFillerFactory.createFillAuction to a three-argument function type, so callers can hold
 * the resolver builder as a value.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

internal class ParallelRoundRef(private val adFillerFactory: AdFillerFactory) :
    Function3<ExecutionContext, BidType, TimedValueStore, SuspendResolver> {
    override fun invoke(
        p1: ExecutionContext,
        p2: BidType,
        p3: TimedValueStore
    ): SuspendResolver {
        // Passes all three arguments through unchanged to the factory.
        return adFillerFactory.createFillAuction(p1, p2, p3)
    }
}
