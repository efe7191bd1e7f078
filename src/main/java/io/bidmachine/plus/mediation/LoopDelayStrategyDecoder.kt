/*
 * Wraps DelayStrategyFinder.findIgnoreCase as a function from any value to a nullable LoopHolder.
 */
package io.bidmachine.plus.mediation

internal val LoopDelayStrategyDecoder: (Any?) -> LoopHolder? = { value ->
    DelayStrategyFinder.findIgnoreCase(value)
}
