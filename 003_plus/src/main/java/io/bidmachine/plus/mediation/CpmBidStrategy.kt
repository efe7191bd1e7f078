/*
 * Runs one CPM bidding round: it checks the input, replaces any earlier fill session stored under
 * the same config key, and loads bids through the primary or fallback bidder factory. The new
 * FillResultCollector is registered before loading, and the round's outcome comes from its
 * fillWithTimeout.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.stats.models.BidType
import kotlinx.coroutines.launch

internal class CpmBidStrategy(
    private val primaryFactory: BidderFactory,
    private val fallbackFactory: FallbackBidderFactory,
    private val sessionRegistry: SessionRegistry
) : BidStrategy {

    override val pricingName: String
        get() = "cpm"

    override suspend fun bid(request: AdRequest, input: BidInput): BidResponse {
        // Input that is not a CpmRoundValue gives Skipped rather than Error.
        val round = (input as? CpmRoundValue)?.value ?: return BidResponse(
            KeyFactory.keyOf(input), BidState.Skipped
        )
        val key = KeyFactory.keyOf(input)
        val sessionKey = request.config.key
        // A round without a timeout ends as Error before the registry is touched.
        val timeoutMillis = round.timeoutMillis ?: return BidResponse(key, BidState.Error)
        // Candidates left by the previous session for this key are launched on that session's
        // coordinator scope before the session is dropped.
        sessionRegistry.sessions[sessionKey]?.also { session ->
            session.takeState().candidates.forEach { res ->
                val coordinator = session.roundContext as AdLoadCoordinator
                coordinator.scope.launch(block = LaunchAdapterBlock(coordinator, res))
            }
        }
        sessionRegistry.sessions.remove(sessionKey)
        val session = FillResultCollector(
            request = request,
            key = key,
            roundContext = sessionRegistry.roundContext,
            cacheRegistry = sessionRegistry.cacheRegistry,
            extras = sessionRegistry.extras
        )
        sessionRegistry.sessions[sessionKey] = session
        val source = when (round.mode) {
            BiddingMode.Primary -> primaryFactory(session, BidType.CPM)
            BiddingMode.Fallback -> fallbackFactory(session, BidType.CPM)
        }
        return session.fillWithTimeout(timeoutMillis, BidLoadLambda(source, round))
    }

}
