/*
 * Holds optional cache settings: size, a numeric threshold and whether a waterfall launch is
 * forced.
 */
package io.bidmachine.plus.mediation

data class CacheConfig(
    val cacheSize: Int?,

    val threshold: Double?,

    val forceWaterfallLaunch: Boolean?
) {
    companion object {
        private val knownKeys = hashSetOf("cache_size", "threshold", "force_waterfall_launch")
    }
}
