package io.bidmachine.plus.mediation

/**
 * Adapts the decoder into a plain function value, so it can be passed where a (Any?) ->
 * LoopHolder? is expected.
 */
internal data class LoopDelayStrategyRef(val receiver: DelayStrategyLookup) : (Any?) -> LoopHolder? {
    override fun invoke(value: Any?): LoopHolder? =
        receiver.parseIgnoreCase(value)
}
