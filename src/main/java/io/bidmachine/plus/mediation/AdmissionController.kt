package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AdmissionController(
    scoped: DefaultCoroutineScoped, private val logger: TagLogger,
    private val settings: CacheStore,
    listener: AdapterState,
    private val busyChecker: ListenerRegistry,
    private val placementId: String,
) : Tagged {

    private val scope: CoroutineScope = scoped.scope
    private val slotStore = RoundJobTracker(listener)
    private val pending = HashSet<FillResult>()
    private val shown = HashSet<FillResult>()
    var admitted: List<FillResult> = emptyList()
    private var lockDepth = 0

    /** Runs admission again for [c] if it was pending. While promoting, only unmarks the newly admitted results. */
    fun release(c: FillResult) {
        // Only a result that was still pending is re-run; unknown or already handled results are
        // ignored.
        if (!pending.remove(c)) return
        val admit = select(listOf(c))
        // Inside admit's promotion loop the commit is deferred to admit, so only the shown marks
        // are cleared here.
        if (lockDepth > 0) {
            shown.removeAll(admit)
            return
        }
        commit(admit).forEach(slotStore::release)
    }

    /** Hands out the best admitted result; it stays pending, so [release] can admit it again. */
    fun take(): FillResult? {
        val first = admitted.firstOrNull() ?: return null
        admitted = admitted - first
        pending.add(first)
        return first
    }

    /** Holds [c], an auction's winner, as pending like a taken result, watching it for expiry. */
    fun register(c: FillResult) {
        admitted = admitted - c
        pending.add(c)
        if (c in slotStore.jobs) return
        slotStore.jobs[c] = null
        val sub = scope.launch { ExpiredEventSubscription(c, this@AdmissionController).subscribe() }
        if (c in slotStore.jobs) slotStore.jobs[c] = sub else sub.cancel()
    }

    /** [c] is being shown: it is never admitted again and expiry no longer drops it; [remove] still releases it. */
    fun detach(c: FillResult) {
        pending.remove(c)
        if (c in slotStore.jobs) slotStore.jobs.put(c, null)?.cancel()
    }

    /** Drops [c] from pending and admitted results and releases it, if it has a subscription slot. */
    fun remove(c: FillResult) {
        // Results without a subscription slot were never committed, so there is nothing to drop or
        // release.
        if (c !in slotStore.jobs) return
        pending.remove(c)
        admitted = admitted - c
        slotStore.release(c)
    }

    fun select(list: List<FillResult>): ArrayList<FillResult> {
        val s = admitted.toSet()
        val existing = list.filter { it !in s && it !in pending }
        // Results that can no longer show are split off and released below, never admitted.
        val (stale, candidates) = existing.partition { !it.ad.canShow }
        // The first-seen order number is kept across calls and breaks ties in the comparator.
        candidates.forEach { slotStore.order.getOrPut(it) { slotStore.nextOrder++ } }
        val ordered = (s + candidates).map { it to slotStore.order.getValue(it) }
            .sortedWith(PairComparator(PairEcpmComparator()))
            .map { it.first }
        // With no admitted results the floor is 0.0, so every candidate passes.
        val topEcpm = ordered.firstOrNull()?.filledAd?.ecpm ?: 0.0
        // Example: top ecpm 10.0 with threshold 0.2 gives floor 8.0; new results below 8.0 are
        // dropped.
        val floor = topEcpm * (1 - (settings as CacheSettingsStore).get(placementId).threshold)
        // Already admitted results stay regardless of the floor; only new candidates are filtered
        // by it.
        val next = ordered.partition { it in s || (it.filledAd.ecpm ?: 0.0) >= floor }
        val (prio, drop) = next
        admitted = prio
        stale.forEach { slotStore.release(it) }
        drop.forEach { slotStore.release(it) }
        // Only newly admitted results are returned and marked shown until commit clears them.
        val out = prio.filter { it !in s }
        shown.addAll(out)
        return ArrayList(out)
    }

    /**
     * Starts a subscription for each of the first [CacheSettingsStore.get] count results that has none.
     * Results beyond that count leave the admitted list; those in [admit] are returned, the rest are released.
     */
    fun commit(admit: ArrayList<FillResult>): ArrayList<FillResult> {
        val admitSet = admit.toSet()
        shown.removeAll(admitSet)
        val list = admitted
        val count = (settings as CacheSettingsStore).get(placementId).cacheSize
        val visible = list.take(count)
        // Overflow excludes results still marked shown, so those stay admitted past the count
        // until committed.
        val overflow = list.drop(count).filter { it !in shown }
        val widen = overflow.filter { it in admitSet }
        val wset = widen.toSet()
        admitted = list - overflow.toSet()
        logger.d { describeAdmitted(visible) }
        for (c in visible) {
            if (c in slotStore.jobs) continue
            // A null placeholder is stored before launching so a release during launch can remove
            // the entry.
            slotStore.jobs[c] = null
            val sub = scope.launch { ExpiredEventSubscription(c, this@AdmissionController).subscribe() }
            // If the slot was released while launching, the new subscription is cancelled instead
            // of stored.
            if (c in slotStore.jobs) slotStore.jobs[c] = sub else sub.cancel()
        }
        for (c in overflow) {
            if (c !in wset) slotStore.release(c)
        }
        // Overflowing results that were just admitted lose their order number and are handed back
        // to the caller.
        widen.forEach { slotStore.order.remove(it) }
        return ArrayList<FillResult>(widen)
    }

    /** Admits [list]; while an exposed result with [FillResult.notifyOnLoaded] is admitted, lets listeners promote until none does. */
    fun admit(list: List<FillResult>): ArrayList<FillResult> {
        val admitted = select(list)
        // Nothing new admitted: commit still runs to trim to count and start missing
        // subscriptions.
        if (admitted.isEmpty()) return commit(admitted)
        val locked = admitted.any { it.exposed && it.notifyOnLoaded }
        if (locked) {
            lockDepth++
            while (busyChecker.listeners.count { (it as AuctionController).promoteNext() } > 0) Unit
            lockDepth--
        }
        return commit(admitted)
    }

    private companion object {
        private fun describeAdmitted(list: List<FillResult>): String = "Admitted ${ListDescriber.describe(list)}"
    }
}
