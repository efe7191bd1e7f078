/*
 * Lets a round factory be called as a three-argument function that forwards to
 * AdFillerFactory.createFillAuction.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

class ParallelRoundFunction (
    private val receiver: AdFillerFactory
): Function3<ExecutionContext, BidType, TimedValueStore, Any?> {

    override fun invoke(context: ExecutionContext, bidType: BidType, store: TimedValueStore): Any? = receiver.createFillAuction(context, bidType, store)
}
