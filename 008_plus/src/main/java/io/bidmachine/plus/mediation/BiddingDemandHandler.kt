package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.Adapter
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.milliseconds

/**
 * Runs one bidding demand: finds the registered [Adapter.Bidding] for the demand id, waits
 * for its result within the timeout and records when the demand started and finished.
 * Returns [OutcomeKind.Error] when no bidding adapter is registered for the demand, and
 * [OutcomeKind.Timeout] when the timeout expires first.
 */
internal class BiddingDemandHandler(
    /** The adapter registry. */
    private val config: BiddingConfig,
    private val logger: TagLogger,
    private val store: AuctionStore,
) : DemandHandler {

    override suspend fun execute(
        context: ExecutionContext,
        demandId: String,
        timeoutMs: Long,
    ): DemandResult {
        // Taken before the adapter lookup, so skipped and timed-out demands are timed too.
        val startMs = System.currentTimeMillis()
        val outcome = awaitBid(demandId, timeoutMs, context.request)
        // Runs after every result, Error and Timeout included; only an exception from awaitBid,
        // such as caller cancellation, skips the record.
        recordBid(context, demandId, startMs)
        return outcome
    }

    private suspend fun awaitBid(
        demandId: String,
        timeoutMs: Long,
        request: AuctionRequest,
    ): DemandResult {
        // The first adapter with this demand id decides; if that one is not a Bidding adapter, the
        // demand is skipped even when a later adapter with the same id is.
        val bidding = config.adapters
            .firstOrNull { it.demandId.demandId == demandId } as? Adapter.Bidding
        if (bidding == null) {
            logger.d { "demand: event=skipped demandId=$demandId reason=no_bidding_adapter" }
            return DemandResult(OutcomeKind.Error)
        }

        // Expiry becomes a Timeout result instead of a thrown exception.
        return withTimeoutOrNull(
            timeoutMs.milliseconds,
            block = { AwaitBidBlock(bidding, request, this@BiddingDemandHandler)() },
        ) ?: DemandResult(OutcomeKind.Timeout)
    }

    /**
     * Stores the start and end time of this demand in the round's bid-time ledger, keyed
     * by the latest round id of the context and the demand id.
     */
    private fun recordBid(
        context: ExecutionContext,
        demandId: String,
        startMs: Long,
    ) {
        val roundId = context.round.config.id
        // With no shared state for this round id, the timing is dropped.
        val shared = store.rounds[roundId] ?: return
        val roundSubId = context.roundPath.lastOrNull() ?: ""

        // A repeated sub-round and demand pair overwrites the earlier timing.
        shared.bidTimes.byDemand[(roundSubId to demandId)] =
            BidTiming(startMs, System.currentTimeMillis())
    }
}
