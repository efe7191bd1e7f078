/*
 * Holds the stats for one round. requiredKeys names the keys for the non-null roundId and outcome,
 * and recognizedKeys adds the snake_case keys for the five nullable fields.
 */
package io.bidmachine.plus.mediation

data class RoundStats(
    val roundId: String,
    val outcome: RoundOutcome,
    val roundNumber: Int?,
    val treePath: String?,
    val startedTs: Long?,
    val finishedTs: Long?,
    val stopReason: StopReason?,
) {
    companion object {
        val requiredKeys: Set<String> = hashSetOf("round_id", "outcome")

        val recognizedKeys: Set<String> = hashSetOf(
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
