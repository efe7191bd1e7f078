/*
 * Holds tree-wide defaults: the timeout for the whole tree, a default per-round timeout, and an
 * optional price floor and cache config.
 */
package io.bidmachine.plus.mediation

import java.util.HashSet

data class GlobalSettings(
    val treeTimeoutMs: Int,
    val defaultRoundTimeoutMs: Int,
    val pricefloor: Double?,
    val cache: CacheConfig?,
) {
    override fun toString(): String =
        "Globals(treeTimeoutMs=$treeTimeoutMs, defaultRoundTimeoutMs=$defaultRoundTimeoutMs, " +
            "pricefloor=$pricefloor, cache=$cache)"

    companion object {
        /**
         * Lists only the two keys for the non-nullable timeouts; ALLOWED_KEYS also admits the
         * optional "pricefloor" and "cache".
         */
        @JvmField
        val KNOWN_KEYS: HashSet<String> = hashSetOf("tree_timeout_ms", "default_round_timeout_ms")
        private val ALLOWED_KEYS = hashSetOf("tree_timeout_ms", "default_round_timeout_ms", "pricefloor", "cache")
    }
}
