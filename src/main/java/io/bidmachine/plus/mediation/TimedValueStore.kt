package io.bidmachine.plus.mediation

import java.util.concurrent.atomic.AtomicReference
import kotlin.collections.emptyMap
import kotlin.collections.plus

class TimedValueStore {
    /**
     * Holds an immutable map swapped atomically, so concurrent puts never lose each other's
     * entries.
     */
    private val entries = AtomicReference<Map<Long, Double?>>(emptyMap())

    fun put(timestampMs: Long, value: Double?) {
        // A repeated timestamp replaces the earlier value.
        entries.updateAndGet { values ->
            values + (timestampMs to value)
        }
    }

    /**
     * The values stored so far, keyed by the text of their key.
     */
    fun entries(): Map<String, Double?> = entries.get().mapKeys { it.key.toString() }
}
