/*
 * Pairs a fill with the previous fill, which is null when there was none.
 */
package io.bidmachine.plus.mediation

internal data class Swap(val fill: FillResult, val previous: FillResult?)
