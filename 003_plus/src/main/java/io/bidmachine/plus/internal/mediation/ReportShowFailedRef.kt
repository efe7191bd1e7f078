/*
 * Turns a session's show-failed report into a no-argument function by delegating to it.
 */
package io.bidmachine.plus.internal.mediation

import io.bidmachine.plus.mediation.AdSession

internal class ReportShowFailedRef(private val session: AdSession) :
    Function0<Unit> by (session::reportShowFailed)
