package io.bidmachine.plus.mediation

/**
 * `stop_conditions.mode`: stop when any condition is met, or only when all are.
 */
enum class StopMode(private val wireName: String) {
    AnyOf("any_of"),
    AllOf("all_of");

    override fun toString(): String = wireName
}

/**
 * `type` of a stop condition; [key] names its evaluator. The comparing ones need `op` and `value`.
 */
enum class StopConditionType(@JvmField val key: String) {
    Fill("fill"),
    NoFill("no_fill"),
    ConsecutiveNoFills("consecutive_no_fills"),
    IterationCount("iteration_count"),
    CpmThreshold("cpm_threshold"),
    TmaxMs("tmax_ms"),
    FloorBelow("floor_below");

    @JvmField
    val code: String = key

    /**
     * The name lookup compares toString, so the spelling of key decides which input matches.
     */
    override fun toString(): String = key

    companion object {
        @JvmField
        val all: List<StopConditionType> = entries.toList()
    }
}

/**
 * `op` of a comparing stop condition; the comparison reads them by ordinal: eq, gte, lte.
 */
enum class StopConditionOp(private val wireName: String) {
    /**
     * Keep this order: StopConditionOpSwitchMap turns ordinals 0 to 2 into the cases for eq, gte
     * and lte.
     */
    Eq("eq"),
    Gte("gte"),
    Lte("lte");

    override fun toString(): String = wireName

    companion object {
        @JvmStatic
        fun parseStopConditionOp(value: Any?): StopConditionOp? = enumByName<StopConditionOp>(value)
    }
}
