package io.bidmachine.plus.mediation

import kotlinx.coroutines.Job

class RoundJobTracker(val listener: AdapterState) {

    val jobs = HashMap<FillResult, Job>()
    val keys = HashMap<FillResult, Any>()
    var nextId: Long = 0

    fun release(c: FillResult) {
        val k = c
        // Cancels any running job for this fill, drops its key, then destroys the fill; the
        // listener must be a FillManager.
        jobs.remove(k)?.cancel()
        keys.remove(k)
        (listener as FillManager).destroyFill(c)
    }
}
