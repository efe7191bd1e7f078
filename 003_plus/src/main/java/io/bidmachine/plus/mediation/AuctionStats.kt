/*
 * Serializable summary of one auction, written with snake_case keys for the timestamps and ad
 * units. Conditions default to null, so callers may omit them.
 */
package io.bidmachine.plus.mediation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class AuctionStats(
    val status: AuctionStatus,
    @SerialName("started_ts") val startedTs: Long,
    @SerialName("finished_ts") val finishedTs: Long,
    @SerialName("ad_units") val adUnits: List<AdUnit2>,
    val rounds: ArrayList<BidRound>,
    val conditions: List<io.bidmachine.plus.mediation.AuctionCondition>? = null,
)
