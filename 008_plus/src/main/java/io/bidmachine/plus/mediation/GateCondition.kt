package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Decoded gate condition: its id, gate [type], source ([from]) and cases.
 */
internal data class GateCondition(
    val id: String,
    val type: GateType,
    val from: String,
    val cases: List<JsonElement>,
) {
    /**
     * Both sets are identical, so every allowed key is also required.
     */
    companion object {
        /** Required keys for [GateCondition]. */
        val requiredKeys: HashSet<String> = hashSetOf("id", "type", "from", "cases")

        /** Allowed keys for [GateCondition]. */
        val knownKeys: HashSet<String> = hashSetOf("id", "type", "from", "cases")
    }
}
