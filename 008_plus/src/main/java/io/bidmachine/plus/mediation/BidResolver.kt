package io.bidmachine.plus.mediation

import io.bidmachine.plus.ads.AdWinLossNotifier

/** Decides whether a loaded record replaces the current [MediationCallback] candidate, and
 * notifies the winning record of its win. */
internal object BidResolver {

    /** An empty candidate is always replaced; a scored candidate only by a record with a
     * higher eCPM; every other candidate is kept. */
    fun shouldReplace(candidate: MediationCallback, record: AdData): Boolean =
        when (candidate) {
            EmptyCandidate -> true
            is ScoredCandidate -> record.adInfo.ecpm > candidate.winner.adInfo.ecpm
            // With no else branch, a new candidate kind must be listed here for this to compile.
            AdStateEmpty, is AdStateLoaded, TimedOutCandidate -> false
        }

    /** Notifies the record's ad object of its win if it is an [AdWinLossNotifier]; a no-op
     * otherwise. */
    fun notifyWinner(record: AdData) {
        (record.adObject as? AdWinLossNotifier)?.notifyWin()
    }

}
