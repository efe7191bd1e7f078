package io.bidmachine.plus.mediation

/**
 * Describes fills for the log, e.g. "[max 2.5, mytarget 1.0]".
 */
internal object ListDescriber {
    /**
     * An empty list gives "[]"; entries are joined with ", " as demand id, then eCPM.
     */
    fun describe(list: List<FillResult>): String =
        list.joinToString(prefix = "[", postfix = "]") { "${it.eventContext.demandId} ${it.filledAd.ecpm}" }
}
