/*
 * Builds an AuctionStats record for one finished auction and sends it through the session's
 * request factory. The start time comes from the session and the finish time from the
 * constructor's timestamp. Ad units are read from the session's result store for the given request
 * id. The stats travel inside an ErrorMapper callback, wrapped in SdkConfigBinding and
 * RequestEnvelope and tagged as an ad request. The envelope is sent to the session's placement id,
 * while ErrorMapper gets the separate placement string.
 */
package io.bidmachine.plus.mediation

import java.util.UUID

class BuildAuctionStatsLambda(
    private val statusInit: AuctionStatus,
    private val request: MediationSession,
    private val timestamp: Long,
    private val requestId: UUID,
    private val rounds: ArrayList<BidRound>,
    private val conditions: List<AuctionCondition>,
    private val placement: String
) {
    suspend fun run() {
        val stats = AuctionStats(
            status = this.statusInit,
            startedTs = this.request.startTimeMs,
            finishedTs = this.timestamp,
            adUnits = this.request.resultStore.collectResults(requestId = this.requestId),
            rounds = this.rounds,
            conditions = this.conditions
        )
        this.request.requestFactory.send(
            this.request.placementId,
            RequestEnvelope(
                SdkConfigBinding(
                    sdkConfig = this.request.sdkConfig,
                    callback = ErrorMapper(
                        stats = stats,
                        placement = this.placement
                    ),
                    requestType = RequestType.AdRequest
                )
            )
        )
    }
}
