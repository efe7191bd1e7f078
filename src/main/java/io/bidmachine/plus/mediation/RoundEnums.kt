package io.bidmachine.plus.mediation

/**
 * `type` of a CPM round.
 */
enum class AdNetworkType(private val wireName: String) {
    Cpm("cpm");

    override fun toString(): String = wireName
}

/**
 * `type` of an RTB round.
 */
enum class AdSource(private val wireName: String) {
    Rtb("rtb");

    override fun toString(): String = wireName
}

/**
 * `execution` of a CPM round: its units load all at once or one after another.
 */
enum class RoundType(private val wireName: String) {
    PARALLEL("parallel"),
    SEQUENTIAL("sequential");

    override fun toString(): String = wireName
}

/**
 * `execution` of an RTB round.
 */
enum class Execution(private val wireName: String) {
    Parallel("parallel"),
    Sequential("sequential");

    override fun toString(): String = wireName
}

internal object StyleLookup {
    @JvmStatic
    fun findByName(value: Any?): Execution? = enumByName<Execution>(value)
}

/**
 * `pricing.mode` of a unit. The unit loader tells the modes apart by ordinal, so the order is
 * fixed: fixed, previous_ecpm, best_fill, off.
 */
enum class PricingMode(@JvmField val code: String) {
    Fixed("fixed"),
    PreviousEcpm("previous_ecpm"),
    BestFill("best_fill"),
    Off("off");

    override fun toString(): String = code
}

/**
 * `loop.delay_strategy`: a fixed `frequency_ms`, or the `delays_ms` list.
 */
enum class LoopHolder(@JvmField val key: String) {
    /**
     * Keep Fixed first: the loop delay tests for ordinal 0 to decide whether to use frequency_ms.
     */
    Fixed("fixed"),
    Variable("variable");

    override fun toString(): String = key
}
