/*
 * Coordinates coroutine ad loads per entry and tracks which entries are active and which load jobs
 * are still running. launchLoad builds a lazy async job, records it in jobs and attaches a
 * completion handler before asking the caller's gate function whether to start it. When a job
 * finishes, the handler drops it from jobs and logs any failure other than a cancellation.
 * awaitAndRelease waits for an entry's job and then removes the entry from the active set.
 * destroyAd removes the entry, releases it in the registry and destroys its ad object.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.Destroyable
import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.log.Logger
import io.bidmachine.plus.mediation.adapter.AdapterEvent
import io.bidmachine.plus.mediation.adapter.AdapterEventFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

internal class AdLoadCoordinator(
    private val store: AdRegistry,
    scoped: CoroutineScoped,
    private val logger: Logger,
) : JobScopeProvider {

    private val scope: CoroutineScope = scoped.scope
    private val loaders = ConcurrentHashMap<String, AdQueue>()
    private val activeAds: MutableSet<AdEntry> = ConcurrentHashMap.newKeySet()
    private val jobs = ConcurrentHashMap<AdEntry, Deferred<*>>()

    private fun onJobCompleted(entry: AdEntry, deferred: Deferred<*>, e: Throwable?) {
        // The two-argument remove only drops the mapping if it still points to this deferred, so a
        // newer job stored for the same entry is kept.
        jobs.remove(entry, deferred)
        if (e != null && e !is CancellationException) {
            logger.e(throwable = e)
        }
    }

    // Marks the entry as active and reports whether its queue still holds it.
    internal fun isAllowed(key: String, entry: AdEntry): Boolean {
        val queue = loaders[key]
        // With no queue for the key, the entry itself is marked active; with a queue, only the
        // entries claim returns are marked.
        val list = if (queue != null) (queue as AdQueueImpl).claim(listOf(entry)) else listOf(entry)
        activeAds.addAll(list)
        // With no queue for the key, the result is always false.
        val set: Set<Any?> = if (queue != null) (queue as AdQueueImpl).let { it.cachedAds + it.loadingAds } else emptySet()
        return set.contains(entry)
    }

    fun launchLoad(key: String, entry: AdEntry, function: () -> Boolean): Deferred<*>? {
        // LAZY start makes sure the job is registered and its completion handler is attached
        // before any loading code runs.
        val deferred = scope.async(start = CoroutineStart.LAZY, block = LoadAdBlock(this, key, entry))
        jobs[entry] = deferred
        deferred.invokeOnCompletion { onJobCompleted(entry, deferred, it) }
        if (!function()) {
            // Cancelling a job that was never started still completes it, so the handler removes
            // it from jobs.
            deferred.cancel()
            return null
        }
        deferred.start()
        return deferred
    }

    suspend fun awaitAndRelease(entry: AdEntry): Boolean {
        // With no job recorded, the entry is released at once; the remove returns true only for
        // the first caller.
        jobs[entry]?.join()
        return activeAds.remove(entry)
    }

    fun destroyAd(entry: AdEntry) {
        activeAds.remove(entry)
        val placementId = entry.placementId
        val bidId = entry.bid.id
        (store as AdRegistryImpl).release(placementId, bidId)
        val ad = entry.adObject
        (ad as Destroyable).destroy()
        (ad as AdapterEventFlow).emitEvent(AdapterEvent.Destroyed)
    }
}
