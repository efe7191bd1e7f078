/*
 * Runs loads for one placement. Each load first tries to promote a stored candidate, then launches
 * an auction coroutine tagged with a round number, and the winning fill is offered to the slots
 * and reported through the listener. requestCounter orders the rounds, so a destroy or a newer
 * load makes older coroutines stale. On destroy, scope teardown is handed to a JobAwaiter only
 * while the registry still has another active listener and child jobs exist.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.coroutines.CoroutineScoped
import io.bidmachine.plus.internal.coroutines.DefaultCoroutineScoped
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

internal class AuctionController(
    private val scoped: DefaultCoroutineScoped,
    internal val dispatcher: CoroutineDispatcher,
    private val logger: TagLogger,
    internal val candidates: AdmissionController,
    internal val scheduler: AdapterState,
    private val registry: ListenerRegistry,
    internal val eventSink: AuctionRequestHandler,
    private val policies: CacheStore,
    private val placementId: String,
) : MediationDestroyable, CoroutineScoped by scoped {

    internal val listener = AtomicReference<EventListener>()
    @JvmField
    internal val slots = AsyncResult()
    private var currentJob: Job? = null
    /**
     * Bumped by every launched load and by destroy; a coroutine whose round no longer matches
     * gives its winner back to the candidates instead of reporting it.
     */
    internal var requestCounter = 0

    init {
        registry.listeners.add(this)
    }

    fun load(request: AuctionRequest) {
        logger.d { describeRequest(request) }
        slots.cancelResult()?.let { candidates.release(it) }
        currentJob?.cancel()
        // promoteNext only promotes while completed is true, so this must be set before the check
        // below.
        slots.completed = true

        // A stored candidate that is promoted ends the load, unless the placement's cache settings
        // force the waterfall, when an auction still runs.
        if (promoteNext() && !policies[placementId].forceWaterfallLaunch) {
            return
        }
        // Pre-increment: the first launched round is 1, and the coroutine compares it with
        // requestCounter once its auction ends.
        val round = ++requestCounter
        currentJob = scope.launch {
            AuctionLoadCoroutine(round, request)
        }
    }


    fun takeShowable(): FillResult? {
        val filled = slots.cancelResult()
        if (filled == null) {
            return null
        }
        // A showable fill goes into the slot and is detached from the candidates, and any value it
        // displaced is removed; an unshowable fill is removed and null is returned.
        if (filled.ad.canShow) {
            slots.swap(filled)?.let { candidates.remove(it) }
            candidates.detach(filled)
            return filled
        }
        candidates.remove(filled)
        return null
    }

    override fun destroy() {
        // A second destroy returns here.
        if (slots.cancelled) {
            return
        }
        slots.cancelled = true
        slots.completed = false

        logger.d { describeDestroy() }
        slots.cancelResult()?.let { candidates.release(it) }
        registry.listeners.remove(this)
        // Checked after this controller's removal, so only other listeners count.
        val registryActive = registry.hasActiveListener()
        slots.swap(null)?.let { candidates.remove(it) }
        listener.set(null)
        ++requestCounter
        val jobs = scope.coroutineContext.job.children.toList()
        if (registryActive && jobs.isNotEmpty()) {
            scope.launch { JobAwaiter(jobs) }
        } else {
            scoped.destroy()
        }
    }


    fun promoteNext(): Boolean {
        val first = candidates.admitted.firstOrNull() ?: return false
        val current = slots.result
        // Only a candidate that beats the current result is promoted.
        if (slots.completed && (current == null || (first.filledAd.ecpm ?: 0.0) > (current.filledAd.ecpm ?: 0.0))) {
            val candidate = candidates.take()
            if (candidate != null) {
                return offerCandidate(candidate)
            }
        }
        return false
    }


    internal fun offerCandidate(candidate: FillResult): Boolean {
        // Null means the slot kept its value, so the candidate is released; otherwise the
        // displaced fill is released and the listener gets the new fill alone or paired with it.
        val winner = slots.swapIfHigher(candidate)
        if (winner == null) {
            candidates.release(candidate)
            return false
        }
        val previous = winner.previous
        previous?.let { candidates.release(it) }
        if (previous == null) {
            listener.get()?.onEvent(winner.fill)
        } else {
            listener.get()?.onEventPair(winner.fill, previous)
        }
        return true
    }


    companion object {


        private fun describeDestroy(): String = "Destroy"

        private fun describeRequest(request: AuctionRequest): String {
            return "Load (pricefloor=${request.pricefloor})"
        }
    }
}
