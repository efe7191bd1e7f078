package io.bidmachine.plus.mediation

import kotlinx.coroutines.Job

internal class RoundJobTracker(val listener: AdapterState) {

    val jobs = HashMap<FillResult, Job?>()
    val order = HashMap<FillResult, Any>()
    var nextOrder: Long = 0

    fun release(c: FillResult) {
        val k = c
        // Cancels any running job for this fill, drops its order number, then destroys the fill; the
        // listener must be a FillManager.
        jobs.remove(k)?.cancel()
        order.remove(k)
        (listener as FillManager).destroyFill(c)
    }
}
