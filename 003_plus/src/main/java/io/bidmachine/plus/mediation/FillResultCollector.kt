/*
 * Gathers fill candidates from concurrently running mediation units into one atomically updated
 * AuctionState and turns them into a single round result. collectResults records the unit order
 * and waits for every round, and the rounds push candidates through offerCandidate while the state
 * is open. fillWithTimeout or commitFill then closes or drains the state and picks the
 * highest-priced candidate. Candidates taken out of the state but not returned as the winner go to
 * roundContext.launchAdapterDeferred.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext

internal class FillResultCollector internal constructor(
    private val request: AdRequest,
    private val placementId: String,
    private val roundContext: JobScopeProvider,
    private val cacheRegistry: CacheRegistry,
    scoped: CoroutineScoped,
) {

    private val extras = EcpmCache()

    internal val scope: CoroutineScope = scoped.scope

    internal val startTime = System.currentTimeMillis()

    /**
     * Every change goes through getAndUpdate or updateAndGet, whose lambdas may rerun under
     * contention, so the companion helpers only build copies.
     */
    internal val state = AtomicReference(AuctionState())

    internal suspend fun fillWithTimeout(
        timeoutMillis: Long,
        fill: suspend () -> RoundResult2?,
    ): RoundResult2 {
        // Dropping the caller's Job keeps the scope's own Job as the parent of the async fill,
        // while the caller's other context elements still apply.
        val safeContext = coroutineContext.minusKey(Job)
        val deferredJob = scope.async(safeContext) { fill() }
        val completed = try {
            // join ignores a failed fill, so completed is null only on timeout; a failure surfaces
            // later at await.
            withTimeoutOrNull(timeoutMillis) { deferredJob.join() }
        } finally {
            // Closing the state here refuses late offerCandidate calls before a winner is picked.
            cancelJob(deferredJob)
        }
        // Rethrows if the caller was cancelled while waiting.
        coroutineContext.ensureActive()

        if (completed == null) return pickWinner()
            ?: BidResponse(
                placementId = placementId,
                state = BidState.Timeout,
                bidId = null,
                ecpmTaps = extras.entries.get(),
            )
        // Candidates still held once the round ends are released, also when the fill failed.
        try {
            return deferredJob.await()
                ?: pickWinner()
                ?: BidResponse(
                    placementId = placementId,
                    state = BidState.NoFill,
                    bidId = null,
                    ecpmTaps = extras.entries.get(),
                )
        } finally {
            // If pickWinner already ran, accepted is empty here, so nothing is released twice.
            takeState().accepted.forEach { roundContext.launchAdapterDeferred(it) }
        }
    }

    internal suspend fun collectResults(list: List<MediationUnit>, runRound: suspend (MediationUnit) -> Unit) {
        state.updateAndGet { it.withBidIds(list) }
        coroutineScope { list.forEach { unit -> launch { runRound(unit) } } }
    }

    internal fun offerCandidate(w: FillResult): Boolean {
        // getAndUpdate returns the prior state, so true means the auction was open and the
        // candidate was added.
        return state.getAndUpdate { it.addCandidate(w) }.open
    }

    internal fun commitFill(): FillResult2? {
        val p = pickWinner() ?: return null
        cacheRegistry[request.placementId]?.also { entry ->
            val completeTime = System.currentTimeMillis()
            val key = p.groupKey()
            p.details()
            entry.addToAdapterStates(
                StatsRecord(
                    key,
                    BidState.Fill,
                    StatsUtils.primaryLabel(request),
                    StatsUtils.secondaryLabel(request),
                    startTime,
                    completeTime,
                    null,
                )
            )
        }
        return p
    }

    internal fun cancelJob(job: Job) {
        state.updateAndGet { resetState(it) }
        job.cancel()
    }

    /**
     * maxByOrNull keeps the first of equal prices, so BidComparator breaks ties: with prices 2.0,
     * 3.0 and 3.0, the 3.0 it orders first wins.
     */
    private fun pickWinner(): FillResult2? {
        val y = takeState()
        val winner = y.accepted
            .sortedWith(BidComparator(y))
            .maxByOrNull { it.price }

        y.accepted.asSequence()
            .filterNot { it === winner }
            .forEach { roundContext.launchAdapterDeferred(it) }

        return winner?.let {
            FillResult2(
                placementId = placementId,
                winner = it,
                ecpmTaps = extras.entries.get(),
            )
        }
    }

    /**
     * Returns the snapshot and empties accepted atomically, so each candidate is handed out once.
     */
    internal fun takeState(): AuctionState {
        return state.getAndUpdate { clearCandidates(it) }
    }

    companion object {
        private fun resetState(s: AuctionState) = s.copy(open = false)
        private fun clearCandidates(s: AuctionState) = s.copy(accepted = emptyList())
        private fun AuctionState.withBidIds(list: List<MediationUnit>) =
            copy(order = list.map { it.uid })
        private fun AuctionState.addCandidate(w: FillResult) =
            if (open) copy(accepted = accepted + w) else this
    }
}
