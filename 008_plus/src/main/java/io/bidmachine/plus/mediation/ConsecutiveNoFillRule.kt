package io.bidmachine.plus.mediation

internal class ConsecutiveNoFillRule : FillRule {
    override val name get() = "consecutive_no_fills"

    override fun isLimitReached(context: ExecutionContext, auctionFrontier: Frontier): Boolean {
        // With no outcomes there is nothing to count, so the limit is not reached.
        val last = context.outcomes.lastOrNull() ?: return false
        // The trailing run of no-fills for the same demand as the latest outcome.
        val noFills = context.outcomes.takeLastWhile {
            // If the latest outcome is not a no-fill the run is empty; two trailing no-fills for
            // that demand give 2.
            it is NoFillOutcome && it.demandId == last.demandId
        }
        return auctionFrontier.matches(noFills.size)
    }
}
