/*
 * Keeps a map of timestamps to nullable values and replaces it atomically on each record; a
 * repeated timestamp overwrites its earlier value.
 */
package io.bidmachine.plus.mediation

import java.util.concurrent.atomic.AtomicReference

class TimestampedValues {
    val values: java.util.concurrent.atomic.AtomicReference<Map<Long, Double?>> = AtomicReference(emptyMap())

    fun record(timestamp: Long, value: Double?) {
        // updateAndGet may rerun the function under contention, which is harmless because
        // plusEntry only builds a new map.
        values.updateAndGet { plusEntry(timestamp, value, it) }
    }

    companion object {
        @JvmStatic
        fun plusEntry(timestamp: Long, value: Double?, map: Map<Long, Double?>): Map<Long, Double?> {
            return map + (timestamp.to(value))
        }
    }
}
