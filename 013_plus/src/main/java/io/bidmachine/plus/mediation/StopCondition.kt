/*
 * One stop condition: a reason type, an optional operator and value, and the key names accepted
 * for it.
 */
package io.bidmachine.plus.mediation

data class StopCondition(
    val type: StopReason,
    val op: AdFormat2?,
    val ruleValue: Double?
) {
    companion object {
        private val allKeys = hashSetOf("type", "op", "value")

        val typeKeys = hashSetOf("type")
    }
}
