package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.models.LoopDelayStrategy

/**
 * Adapts the decoder into a plain function value, so it can be passed where a (Any?) ->
 * LoopDelayStrategy? is expected.
 */
internal data class LoopDelayStrategyRef(val receiver: LoopDelayStrategyDecoder) : (Any?) -> LoopDelayStrategy? {
    override fun invoke(value: Any?): LoopDelayStrategy? =
        receiver.decode(value)
}
