/*
 * Holds one auction's report: status, start and finish times, per-ad-unit and per-round stats and
 * optional conditions, with key sets naming these fields.
 */
package io.bidmachine.plus.mediation

data class AuctionStats(
    val status: AuctionStatus,
    val startedTs: Long,
    val finishedTs: Long,
    val adUnits: ArrayList<Any>,
    val rounds: ArrayList<Any>,
    val conditions: List<Any>?,
) {
    private companion object {
        val summaryKeys = hashSetOf("status", "started_ts", "finished_ts", "ad_units")
        val knownKeys = hashSetOf("status", "started_ts", "finished_ts", "ad_units", "rounds", "conditions")
    }
}
