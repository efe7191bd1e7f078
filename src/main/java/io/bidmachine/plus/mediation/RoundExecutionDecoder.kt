/*
 * Wraps RoundTypeResolver.findByValue as a function from any value to a nullable RoundType.
 */
package io.bidmachine.plus.mediation

internal val RoundExecutionDecoder: (Any?) -> RoundType? = { raw ->
    RoundTypeResolver.findByValue(raw)
}
