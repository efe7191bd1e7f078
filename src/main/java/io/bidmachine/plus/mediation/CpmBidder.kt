/*
 * Runs a CPM bidding round as a Step. execute unwraps the round, and bidWithTimeout picks the
 * parallel or sequential request factory by the round's execution type. It then resolves the
 * round's units under the round timeout and maps the outcome to Fill or NoFill. A fresh
 * TimedValueStore per call is shared with the request, and its entries are reported as unit
 * floors. The FillManager gets back fills that were resolved but never returned.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType

import kotlinx.coroutines.withTimeoutOrNull

@UnstableMediationAPI
internal class CpmBidder(
    private val defaultRequestFactory: ParallelRoundRef,
    private val alternateRequestFactory: SequentialRoundRef,
    private val resultSink: FillManager,
) : Step {
    override val name: String
        get() = "cpm"

    override suspend fun execute(round: Round, ctx: ExecutionContext): AdapterInfo {
        // Rounds not wrapped as CpmRoundResult are reported as skipped rather than failed.
        val cpmRound = (round as? CpmRoundResult)?.value
            ?: return NoFill(RoundOutputUtils.getId(round), Outcome.Skipped)
        return bidWithTimeout(cpmRound, RoundOutputUtils.getId(round), ctx)
    }

    private suspend fun bidWithTimeout(
        round: CpmRound,
        requestId: String,
        ctx: ExecutionContext,
    ): AdapterInfo {
        // Without a timeout the round cannot be bounded, so it reports an error before any request
        // is made.
        val roundTimeoutMs = round.roundTimeoutMs
            ?: return NoFill(roundId = requestId, outcome = Outcome.Error)
        val entries = TimedValueStore()
        val requestRef = when (round.execution) {
            RoundType.PARALLEL -> defaultRequestFactory.invoke(ctx, BidType.CPM, entries)
            RoundType.SEQUENTIAL -> alternateRequestFactory.invoke(ctx, BidType.CPM, entries)
        }
        var stored: FillResult? = null
        var result: AdapterInfo? = null
        try {
            result = withTimeoutOrNull(roundTimeoutMs.toLong()) {
                val fillResult = requestRef.resolve(round.units)
                // Recorded before the result is built, so the finally block can still hand this
                // fill back if the timeout cancels the block afterwards.
                stored = fillResult
                when {
                    fillResult != null -> Fill(requestId, fillResult, entries.entries())
                    else -> NoFill(requestId, unitFloors = entries.entries())
                }
            }
            // A null result means the timeout fired, and floors recorded before it are still
            // reported.
            return result ?: NoFill(requestId, outcome = Outcome.Timeout, unitFloors = entries.entries())
        } finally {
            // A fill that was obtained but not delivered (timeout or failure) is handed back.
            if (result == null) {
                stored?.let { resultSink.cancelFill(it) }
            }
        }
    }
}
