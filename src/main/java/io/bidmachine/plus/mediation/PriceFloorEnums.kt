package io.bidmachine.plus.mediation

/**
 * `price_floor.mode`: set the floor to the value, or change it by the value. The floor
 * calculation reads the order by ordinal, as for the other price floor enums.
 */
enum class EventType(private val wireName: String) {
    Set("set"),
    Change("change");

    /**
     * Gives the server's spelling rather than the constant name, so text built from it matches the
     * wire value.
     */
    override fun toString(): String = wireName
}

/**
 * `price_floor.type` of a change: a percentage of the base or an absolute amount.
 */
enum class NetworkType(private val wireName: String) {
    Percent("percent"),
    Absolute("absolute");

    override fun toString(): String = wireName
}

/**
 * `price_floor.direction` of a change.
 */
enum class ValueType(private val wireName: String) {
    Increase("increase"),
    Decrease("decrease");

    override fun toString(): String = wireName
}

/**
 * `price_floor.per`: the change applies once per loop iteration or once per round.
 */
enum class PerUnit(private val wireName: String) {
    Iteration("iteration"),
    Round("round");

    override fun toString(): String = wireName
}

/**
 * `price_floor.base`: the change is taken from the current floor or from the best fill.
 */
enum class PriceFloorBase(private val wireName: String) {
    Current("current"),
    BestFill("best_fill");

    override fun toString(): String = wireName
}

internal object PerUnitFinder {
    @JvmStatic
    fun find(value: Any?): PerUnit? = enumByName<PerUnit>(value)
}

/**
 * Uses the same generic name lookup as the other finders, so its case handling is that lookup's.
 */
internal object PriceBaseTypeFinder {
    @JvmStatic
    fun findIgnoreCase(value: Any?): PriceFloorBase? = enumByName<PriceFloorBase>(value)
}
