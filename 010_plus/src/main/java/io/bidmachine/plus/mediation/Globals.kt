/*
 * Holds the global mediation timeouts, an optional price floor and cache settings, and lists the
 * keys it treats as required.
 */
package io.bidmachine.plus.mediation

/**
 * Global mediation parameters.
 */
internal data class Globals(
    val treeTimeoutMs: Int,
    val defaultRoundTimeoutMs: Int,
    val pricefloor: Double?,
    val cache: CacheConfig?,
) {
    companion object {
        val requiredKeys = hashSetOf("tree_timeout_ms", "default_round_timeout_ms")
    }
}
