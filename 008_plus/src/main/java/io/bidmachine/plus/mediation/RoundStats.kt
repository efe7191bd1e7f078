package io.bidmachine.plus.mediation

import kotlin.collections.hashSetOf

/**
 * Stats reported for a single mediation round.
 */
internal data class RoundStats(
    val roundId: String,
    val outcome: RoundOutcome,
    val roundNumber: Int?,
    val treePath: String?,
    val startedTs: Long?,
    val finishedTs: Long?,
    val stopReason: StopConditionType?,
) {
    /**
     * REQUIRED_KEYS is a subset of KNOWN_KEYS; every other known key maps to a nullable field.
     */
    companion object {
        /** Required keys for [RoundStats]. */
        val REQUIRED_KEYS: HashSet<String> = hashSetOf("round_id", "outcome")

        /** Allowed keys for [RoundStats]. */
        val KNOWN_KEYS: HashSet<String> = hashSetOf(
            "round_id",
            "outcome",
            "round_number",
            "tree_path",
            "started_ts",
            "finished_ts",
            "stop_reason",
        )
    }
}
