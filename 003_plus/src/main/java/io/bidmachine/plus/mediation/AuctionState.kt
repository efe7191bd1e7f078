/*
 * Immutable auction snapshot that starts open, with no ordered units or accepted bids.
 */
package io.bidmachine.plus.mediation

internal data class AuctionState(
    val open: Boolean = true,
    val order: List<AdPodUnit2> = emptyList(),
    val accepted: List<Bid> = emptyList()
)
