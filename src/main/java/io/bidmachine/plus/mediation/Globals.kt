/*
 * Tree-wide settings: two Int timeouts in milliseconds plus an optional pricefloor and cache
 * config; keys names the two timeouts, allKeys all four.
 */
package io.bidmachine.plus.mediation

internal data class Globals(
    val treeTimeoutMs: Int,
    @JvmField val defaultRoundTimeoutMs: Int,
    val pricefloor: Double?,
    val cache: CacheConfig?,
) {
    companion object {
        @JvmField
        val keys = hashSetOf("tree_timeout_ms", "default_round_timeout_ms")

        private val allKeys = hashSetOf("tree_timeout_ms", "default_round_timeout_ms", "pricefloor", "cache")
    }
}
