/*
 * A no-argument function object that calls reportFinish on the given reporter.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdReporter

internal class ReportFinishReference(
    private val reporter: AdReporter,
) : () -> Unit {

    override fun invoke() {
        reporter.reportFinish()
    }
}
