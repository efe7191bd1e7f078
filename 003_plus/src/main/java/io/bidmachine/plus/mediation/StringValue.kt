/*
 * Wraps a single string as a bid value, compared by content.
 */
package io.bidmachine.plus.mediation

data class StringValue(val value: String) : BidValue
