/*
 * Wraps receiver.decode as a function value of type (Any?) -> RoundExecution and forwards each
 * input unchanged.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.models.RoundExecution

internal class DecodeRoundFunction(
    val receiver: AdFormatLookup,
) : (Any?) -> RoundExecution {
    override fun invoke(p1: Any?): RoundExecution = receiver.decode(p1)
}
