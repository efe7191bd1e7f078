/*
 * A no-argument function object that, when invoked, reports a Show-type event for the reporter's
 * own ad.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdReporter
import io.bidmachine.plus.mediation.ShowEvent
import io.bidmachine.plus.mediation.ShowParams
import io.bidmachine.plus.mediation.ShowType

internal class ReportShowReference(
    private val reporter: AdReporter,
) : () -> Unit {

    override fun invoke() {
        // Both keys are read from reporter.ad at each call, not when the object is built.
        reporter.report(
            ShowEvent(
                ShowParams(
                    type = ShowType.Show,
                    auctionKey = reporter.ad.auctionKey,
                    adKey = reporter.ad.adKey,
                ),
            ),
        )
    }
}
