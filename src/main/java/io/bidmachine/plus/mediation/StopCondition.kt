package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Stop condition of the given [type], with an optional operator [op] and [ruleValue].
 */
internal data class StopCondition(
    @JvmField val type: StopConditionType,
    @JvmField val op: StopConditionOp?,
    @JvmField val ruleValue: Double?,
) {
    /**
     * typeKeys for a type-only condition; opKeys when op and value are also given.
     */
    companion object {
        @JvmField
        internal val typeKeys: HashSet<String> = hashSetOf("type")
        internal val opKeys: Set<String> = hashSetOf("type", "op", "value")
    }
}
