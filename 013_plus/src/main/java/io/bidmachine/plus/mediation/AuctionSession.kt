/*
 * Builds and sends one auction's report for a placement. sendAuctionResult takes per-attempt stats
 * from the round registry, per-round stats from the ad unit list and conditions from the condition
 * registry, packs them into AuctionStats, and sends them with the details through the event bus.
 * The start time is fixed at construction, so the reported span runs from creation to the send
 * call.
 */
package io.bidmachine.plus.mediation

import java.util.UUID

class AuctionSession(
    private val treeContext: TreeEventContext,
    private val placementId: String,
    private val sender: EventBusHolder,
) {
    private val startedAt: Long = System.currentTimeMillis()

    private val conditionRegistry: ConditionRegistry = ConditionRegistry()
    private val adUnitList: AdUnitList = AdUnitList()
    private val roundRegistry: RoundRegistry = RoundRegistry()
    fun sendAuctionResult(outcome: AuctionOutcome, details: String, list: List<AdUnitUpdate>) {
        val status: AuctionStatus

        val startedTs: Long
        val finishedTs: Long
        var filled = outcome as? FilledResult;
        // The winner is the first fill's event-context id; a non-filled outcome or an empty fills
        // list leaves it null, and then no attempt is marked Win.
        val auctionId: UUID? = filled?.fills?.firstOrNull()?.eventContext?.id
        status = outcome.status()
        startedTs = startedAt
        finishedTs = System.currentTimeMillis()
        val attempts = roundRegistry.attempts
        val adUnits = ArrayList<AdStats>(attempts.size)
        val iterator = attempts.iterator()
        while (iterator.hasNext()) {
            val attempt = iterator.next()
            // Only the attempt whose id equals the winner id is copied with Win; every other
            // attempt keeps its stats unchanged.
            val adRef = if (auctionId != null && attempt.id == auctionId) {
                val attemptStats: AdStats = attempt.stats
                val result: ResultStatus = ResultStatus.Win
                AdStats.copyOf(attemptStats, result, null, 4079)
            } else {
                attempt.stats
            }

            adUnits.add(adRef)
        }
        val items = adUnitList.items
        val rounds = ArrayList<Any>(minOf(items.size, list.size))
        // Rounds and updates are paired by position and stop at the shorter list; for example, 3
        // rounds and 2 updates give 2 reported rounds.
        val count = minOf(items.size, list.size)
        for (index in 0 until count) {
            var round = items[index];
            val update = list[index];
            // Only a NoFillOutcome replaces the round's status and result; id, index, name and
            // timestamps are kept.
            if (update is NoFillOutcome) {
                round = RoundStats(round.id, update.status, round.index, round.name, round.startedTs, round.finishedTs, update.result)
            }
            rounds.add(round);
        }

        val auctionStats = AuctionStats(
            status,
            startedTs,
            finishedTs,
            adUnits as ArrayList<Any>,
            rounds as ArrayList<Any>,
            conditionRegistry.conditions.toList()
        )
        val payload = AdRequestPayload(auctionStats, details)
        val kind = EventKind.AdRequest
        val event = AdRequestEvent(treeContext, payload)
        (sender as EventBusHolderImpl).send(placementId, AdRequestEvent2(event));
    }
}
