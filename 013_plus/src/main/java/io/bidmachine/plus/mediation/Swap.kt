/*
 * Pairs a new fill result with the one it replaced, if any.
 */
package io.bidmachine.plus.mediation

public data class Swap(public val fill: FillResult, public val previous: FillResult?)
