package io.bidmachine.plus.mediation

/**
 * Per-round outcome.
 *
 * <pre>
 * | field        | type      | nullable | notes              |
 * |--------------|-----------|----------|--------------------|
 * | round_id     | string    | no       |                    |
 * | outcome      | string    | no       | see [OutcomeType]  |
 * | round_number | int\?     | yes      |                    |
 * | tree_path    | string\?  | yes      |                    |
 * | started_ts   | long\?    | yes      |                    |
 * | finished_ts  | long\?    | yes      |                    |
 * | stop_reason  | string\?  | yes      | see [StopReason]   |
 * </pre>
 */
data class RoundStats(

    val roundId: String,

    val outcome: OutcomeType,

    val roundNumber: Int?,

    val treePath: String?,

    val startedTs: Long?,

    val finishedTs: Long?,

    val stopReason: StopReason?,
) {

    /**
     * Lists every field by its Kotlin name, so any change to the constructor has to be mirrored in
     * this string or it will drop or misname fields.
     */
    override public fun toString(): String =
        ("RoundStats(roundId=$roundId, outcome=$outcome, roundNumber=$roundNumber, treePath=$treePath, " +
                "startedTs=$startedTs, finishedTs=$finishedTs, stopReason=$stopReason)")

    /**
     * These key sets use the wire names in snake_case, not the property names.
     */
    internal companion object {
        // Only round_id and outcome are mandatory. Every other key in KNOWN_KEYS maps to a
        // nullable property.
        public val REQUIRED_KEYS: Set<String> = hashSetOf("round_id", "outcome")

        public val KNOWN_KEYS: Set<String> = hashSetOf("round_id", "outcome", "round_number", "tree_path", "started_ts", "finished_ts", "stop_reason")
    }
}
