package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Stop condition of the given [type], with an optional operator [op] and [ruleValue].
 */
internal data class StopCondition(
    val type: AdType2,
    val op: AdFormat2?,
    val ruleValue: Double?,
) {
    /**
     * typeKeys for a type-only condition; opKeys when op and value are also given.
     */
    companion object {
        internal val typeKeys: Set<String> = hashSetOf("type")
        internal val opKeys: Set<String> = hashSetOf("type", "op", "value")
    }
}
