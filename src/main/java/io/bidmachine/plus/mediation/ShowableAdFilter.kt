/*
 * Keeps results whose ad can show and that are either unexposed or still tracked by the session,
 * as active fills or as admitted by their placement's job.
 */
package io.bidmachine.plus.mediation

internal class ShowableAdFilter(private val adUnits: List<FillResult>, private val session: FillManager) {
    fun filter(): List<FillResult> {
        return adUnits.filter { candidate ->
            candidate.ad.canShow && (!candidate.exposed || session.activeFills.contains(candidate) || session.jobs[candidate.placementId]?.admitted?.contains(candidate) == true)
        }
    }
}
