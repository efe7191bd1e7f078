/*
 * Carries auction stats and an optional tree path for an ad-request event.
 */
package io.bidmachine.plus.mediation

internal data class AdRequestPayload(
    val stats: AuctionStats,
    val treePath: String?,
)
