/*
 * A no-argument function object that sets the reporter's showFailedFlag to true when invoked.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdReporter

internal class ReportShowFailedReference(
    private val reporter: AdReporter,
) : () -> Unit {

    override fun invoke() {
        reporter.showFailedFlag.set(true)
    }
}
