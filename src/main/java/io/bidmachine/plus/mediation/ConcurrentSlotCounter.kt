package io.bidmachine.plus.mediation

import java.util.concurrent.ConcurrentHashMap

/**
 * Tracks concurrent attempts per (placementId, adUnitId) slot. The map only
 * ever holds slots with at least one in-flight attempt: [decrement] evicts the slot
 * when the count returns to zero, so steady-state size tracks the number of *active*
 * slots, not the number ever seen. [tryIncrement] uses [ConcurrentHashMap.compute]
 * so the increment-and-limit-check is a single atomic step per key.
 */
internal class ConcurrentSlotCounter : FillerState {

    private val attempts = ConcurrentHashMap<Slot, Int>()

    /** Atomically increments the counter for (placementId, adUnitId) iff below [limit]. */
    override fun tryIncrement(placementId: String, adUnitId: Long, limit: Int?): Boolean {
        // Set inside compute because the lambda runs atomically for the key; a null limit means
        // unlimited. Example: limit 2 with count 2 keeps 2 and returns false.
        var allowed = false
        attempts.compute(Slot(placementId, adUnitId)) { _, current ->
            val count = current ?: 0
            if (limit != null && count >= limit) {
                // Returning current unchanged leaves the map as it was, including no entry for an
                // unseen slot when limit is 0.
                current
            } else {
                allowed = true
                count + 1
            }
        }
        return allowed
    }

    /**
     * Atomically decrements the counter for (placementId, adUnitId) and removes the
     * entry when it reaches zero, so the map only ever contains slots with at least
     * one active attempt. No-op if the slot is unknown.
     */
    override fun decrement(placementId: String, adUnitId: Long) {
        val slot = Slot(placementId, adUnitId)
        // Returning null removes the key, so a count of 1 drops the slot instead of storing 0.
        attempts.computeIfPresent(slot) { _, count ->
            if (count > 1) count - 1 else null
        }
    }
}
