package io.bidmachine.plus.mediation

/**
 * How a round ended without a fill; [key] names it in logs.
 */
internal enum class Outcome(val key: String) {
    NoFill("no_fill"),
    Error("error"),
    Timeout("timeout"),
    Skipped("skipped"),
    /**
     * A NoFill is relabelled Stopped when a loop's stop condition ends the round.
     */
    Stopped("stopped"),
}

/**
 * A round that filled. [unitFloors] holds the floor each unit of the round was loaded at, by unit
 * uid, so a loop can price its next iteration from them.
 */
internal data class Fill(
    val roundId: String,
    val fill: FillResult,
    val unitFloors: Map<String, Double?> = emptyMap(),
    val stopReason: StopConditionType? = null,
) : AdapterInfo {
    override fun getName(): String = roundId

    /**
     * The unit floors serve as the params, so whoever reads a result sees the floor of each unit.
     */
    override fun getParams(): Map<String, Double?> = unitFloors
}

/**
 * A round that ended without a fill, and why.
 */
internal data class NoFill(
    val roundId: String,
    val outcome: Outcome = Outcome.NoFill,
    val cause: Throwable? = null,
    val stopReason: StopConditionType? = null,
    val unitFloors: Map<String, Double?> = emptyMap(),
) : AdapterInfo {
    override fun getName(): String = roundId

    override fun getParams(): Map<String, Double?> = unitFloors
}

/**
 * What an auction over a tree gave: its fills, best first, or why there are none.
 */
internal sealed interface StartAdLoadResult {
    data class Filled(val fills: List<FillResult>) : StartAdLoadResult

    data class Failure(
        val reason: FailureReason = FailureReason.NoFill,
        val cause: Throwable? = null,
    ) : StartAdLoadResult
}
