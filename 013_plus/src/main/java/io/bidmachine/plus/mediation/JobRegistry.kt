package io.bidmachine.plus.mediation

import kotlinx.coroutines.Job
import java.util.HashMap

/**
 * Tracks the running job and pending entry of each fill; [release] drops both
 * and hands the fill back to the listener.
 */
internal class JobRegistry(
    private val listener: ScopeProvider,
) {
    private val jobs = HashMap<FillResult, Job>()
    private val pending = HashMap<FillResult, Any>()
    private var lastTimestamp: Long = 0

    /**
     * Safe to call for an unknown fill; the listener is still told to expire and destroy it.
     */
    fun release(fill: FillResult) {
        jobs.remove(fill)?.cancel()
        pending.remove(fill)
        listener.expireAndDestroy(fill)
    }
}
