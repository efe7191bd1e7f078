package io.bidmachine.plus.mediation

/** The auction produced a fill. */
data class FilledResult(val fills: List<Fill>) : AuctionOutcome {
    /**
     * A fill always reports Success, whatever the contents of fills.
     */
    override fun status(): AuctionStatus = AuctionStatus.Success

    override fun toString(): String = "Filled(fills=$fills)"
}
