package io.bidmachine.plus.mediation

data class RoundOutputCondition(
    val id: String,
    val type: String,
    val from: String,
    val onFill: GotoConfig?,
    val onNoFill: GotoConfig?,
    val onStopNoFill: GotoConfig?,
    val loop: Loop?,
    val stopConditions: StopConditions?
) {
    companion object {
        /**
         * Keys every round output condition must carry; the rest of allKeys are optional targets
         * and policies.
         */
        val baseKeys = hashSetOf("id", "type", "from")

        val allKeys = hashSetOf(
            "id", "type", "from",
            "on_fill", "on_no_fill", "on_stop_no_fill",
            "loop", "stop_conditions"
        )
    }
}
