/*
 * Keeps eCPM values per uid in an atomically swapped map; put replaces an existing uid's value,
 * including with null.
 */
package io.bidmachine.plus.mediation

import java.util.concurrent.atomic.AtomicReference

internal class EcpmCache {
    val entries = AtomicReference<Map<Long, Double?>>(emptyMap())

    fun put(uid: Long, value: Double?) {
        entries.updateAndGet { it + (uid to value) }
    }
}
