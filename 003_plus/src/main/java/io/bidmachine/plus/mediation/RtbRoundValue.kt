/*
 * Wraps a TokenDeadline so it can be passed as a BidInput.
 */
package io.bidmachine.plus.mediation

@JvmInline
internal value class RtbRoundValue(
    val value: TokenDeadline,
) : BidInput
