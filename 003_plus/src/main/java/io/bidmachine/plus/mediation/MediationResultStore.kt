package io.bidmachine.plus.mediation

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Deferred

/**
 * Thread-safe registry of adapter listeners and their load results.
 */
class MediationResultStore {
    val resultsByKey = ConcurrentHashMap<AdapterStateKey, Deferred<BaseAd?>>()
    val listeners = CopyOnWriteArrayList<AdapterListener>()

    /**
     * Returns one [AdapterStats] per registered listener in registration order.
     * The listener matching [auctionId] is marked as the winner; the others are marked as filled
     * once their pending load result completes with `true`.
     */
    suspend fun collectStats(auctionId: UUID?): List<AdapterStats> {
        // Runs sequentially, so a slow pending fill result delays every later entry in the list.
        return listeners.map { listener ->
            if (auctionId != null && listener.auctionId == auctionId) {
                // A winner keeps its Win status without waiting on its fill result.
                listener.stats.copy(status = LoadStatus.Win)
            } else {
                val fillResult = listener.fillResult
                if (fillResult != null) {
                    val filled = fillResult.awaitDeferred()
                    if (filled) listener.stats.copy(status = LoadStatus.Fill)
                    else listener.stats
                } else {
                    // Listeners without a fill result keep their stats unchanged.
                    listener.stats
                }
            }
        }
    }

    /**
     * Waits for completion first so a cancelled result counts as not filled instead of throwing
     * CancellationException from await.
     */
    suspend fun Deferred<Boolean>.awaitDeferred(): Boolean {
        join()
        return if (isCancelled) false else await()
    }
}
