package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Decoded mediation cache configuration (`cache_size`, `threshold`,
 * `force_waterfall_launch`).
 */
internal data class CacheConfig(
    val cacheSize: Int?,
    val threshold: Double?,
    val forceWaterfallLaunch: Boolean?,
) {
    companion object {
        /**
         * Shared mutable state across all instances, not part of the data class equality.
         */
        var instanceCount: Int = 0

        /** Allowed keys for [CacheConfig]. */
        val KNOWN_KEYS: HashSet<String> = hashSetOf("cache_size", "threshold", "force_waterfall_launch")
    }
}
