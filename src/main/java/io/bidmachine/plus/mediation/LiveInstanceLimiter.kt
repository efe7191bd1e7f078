package io.bidmachine.plus.mediation

import java.util.concurrent.ConcurrentHashMap

/**
 * Thread-safe counter of live ad instances per slot. A slot without a
 * ceiling (`ceiling == null`) is always granted but still counted.
 */
internal class LiveInstanceLimiter : MediationSettings2 {
    private val counts = ConcurrentHashMap<Slot, Int>()

    fun tryAcquire(placementId: String, adUnitId: Long, ceiling: Int?): Boolean {
        var granted = false
        val key = Slot(placementId, adUnitId)
        // compute runs atomically per key, so the check and the increment cannot race with another
        // acquire.
        counts.compute(key) { _, current ->
            val c = current ?: 0
            if (ceiling == null || c < ceiling) {
                granted = true
                c + 1
            } else {
                // Returning the current value leaves the count unchanged; when it is null, no
                // entry is created.
                current
            }
        }
        return granted
    }

    fun release(placementId: String, adUnitId: Long) {
        val key = Slot(placementId, adUnitId)
        // A count reaching zero removes the entry, so the map holds only slots that are in use. A
        // release without an acquire does nothing.
        counts.computeIfPresent(key) { _, current ->
            if (current > 1) current - 1 else null
        }
    }
}
