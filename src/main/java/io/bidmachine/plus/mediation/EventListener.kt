package io.bidmachine.plus.mediation

/**
 * Told by an [AuctionController] what its slot gets: a first fill, a better fill replacing the
 * one loaded before, or the load's failure.
 */
internal interface EventListener {
    fun onEvent(ad: FillResult)

    /**
     * The new fill comes first and the one it replaces second.
     */
    fun onEventPair(ad: FillResult, oldAd: FillResult)

    fun onResult(error: MediationException)
}
