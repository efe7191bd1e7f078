/*
 * Body of one auction round: runs the auction on the dispatcher, picks one fill, cancels the rest,
 * and either hands the winner to the controller or reports failure.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.withContext

internal suspend fun AuctionController.AuctionLoadCoroutine(round: Int, request: AuctionRequest) {
    val auction = withContext(dispatcher) { eventSink.runAuction(request) }
    val tryFills = (auction as? Filled)?.fills.orEmpty().filterIsInstance<FillResult>()

    // An unexposed fill wins outright; an exposed one wins if the scheduler unregisters it or if
    // it is already admitted while the slot is empty.
    val winner = tryFills.firstOrNull {
            if (!it.exposed) return@firstOrNull true
            val eagerWon = slots.result == null && it in candidates.admitted
            return@firstOrNull scheduler.unregister(it) || eagerWon
        }
    val losersToCancel = tryFills.filter { it !== winner }

    losersToCancel.forEach { scheduler.cancelFill(it) }

    // A stale round reports nothing; its winner is admitted, and each fill that admit returns is
    // destroyed.
    if (round != requestCounter) {
        if (winner != null) {
            candidates.admit(listOf(winner)).forEach { scheduler.destroyFill(it) }
        }
        return
    }

    if (winner != null) {
        candidates.register(winner)
        offerCandidate(winner)
        promoteNext()

    } else {
        val reason = auction as? MediationException ?: MediationException()
        if (reason.reason != FailureReason.Canceled) {
            // Failure is reported only if nothing is promoted and the load is still pending with
            // no result; clearing completed keeps it to one report.
            if (!promoteNext()) {
                if (slots.completed && slots.result == null) {
                    slots.completed = false
                    listener.get()?.onResult(reason)
                }
            }
        }
    }
}
