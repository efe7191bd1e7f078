/*
 * Describes a gate by its id, type and source, plus its ordered cases.
 */
package io.bidmachine.plus.mediation

internal data class GateCondition(
    val id: String,
    val type: GateType,
    val from: String,
    val cases: ArrayList<GateCase>,
) {
    companion object {
        val requiredKeys = hashSetOf("id", "type", "from", "cases")
        /**
         * Holds the same four keys as requiredKeys, so a gate accepts no optional keys.
         */
        val allowedKeys = hashSetOf("id", "type", "from", "cases")
    }
}
