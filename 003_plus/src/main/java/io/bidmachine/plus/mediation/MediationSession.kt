package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the per-session collectors and the session start time.
 *
 * [dispatch] reports a finished auction together with the collected adapter data.
 */
class MediationSession(
    val sdkConfig: AdConfig,
    val placementId: String,
    val requestFactory: AuctionAnalytics,
    val scope: CoroutineScope,
) {
    val startTimeMs: Long = System.currentTimeMillis()
    val eventLog = EventLog()
    val adapterStates = AdapterStates()
    val resultStore = MediationResultStore()

    fun dispatch(
        auction: AuctionResult,
        auctionId: String,
        units: List<AdUnitResult>,
    ) {
        // Id of the first winning attempt, if the auction produced a winner.
        val winnerId = (auction as? AuctionWin)?.winners?.firstOrNull()?.attempt?.id
        // Summary and finish time are taken synchronously, so the reported end time is the
        // dispatch time, not the send time.
        val summary = auction.summary()
        val finishedAtMs = System.currentTimeMillis()
        // Pairs stats and units by position; zip stops at the shorter list, so extra stats or
        // units are dropped rather than failing.
        val adapters = adapterStates.stats.zip(units) { stats, unit ->
            when (unit) {
                is BidUnit -> stats.copy(status = unit.status, outcome = unit.outcome)
                else -> stats
            }
        }
        // Snapshot the log now so events added after dispatch returns are not reported with this
        // auction.
        val events = eventLog.events.toList()
        // Reporting runs in the session scope, so dispatch returns before the results are
        // collected or sent.
        scope.launch {
            requestFactory.onAuction(
                summary = summary,
                startTimeMs = startTimeMs,
                finishedAtMs = finishedAtMs,
                adapters = adapters,
                results = resultStore.collectStats(winnerId),
                events = events,
                auctionId = auctionId,
            )
        }
    }
}
