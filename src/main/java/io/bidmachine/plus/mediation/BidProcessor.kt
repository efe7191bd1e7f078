/*
 * Contract for suspending reduction of a list of fills to one optional fill.
 */
package io.bidmachine.plus.mediation

internal interface BidProcessor {
    suspend fun process(bids: List<FillResult>): FillResult?
}
