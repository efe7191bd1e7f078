/*
 * Runs one real-time bidding round as a step. It fetches demand tokens, sends one RTB request,
 * then lets a resolver pick a filled unit from the response. The whole round runs under the
 * round's timeout. A timeout or outside cancellation releases any fill already recorded through
 * the fill manager, and a timeout reports the unit floors gathered so far in the timed store.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.stats.models.BidType

import java.util.concurrent.CancellationException

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class RtbStrategy (
    val provider: BidRequester,
    val adapterResolver: RtbRepository,
    val roundFactory: ParallelRoundFunction,
    val roundTripListener: FillManager
): Step {

    override val name: String = "rtb"

    override suspend fun execute(round: Round, context: ExecutionContext): AdapterInfo {
        // Rounds that are not RtbRoundResult are skipped, and an RTB round with no timeout is an
        // error.
        val rtbRound = (round as? RtbRoundResult)?.value ?: return NoFill(RoundOutputUtils.getId(round), Outcome.Skipped)
        val timeoutMs = rtbRound.roundTimeoutMs ?: return NoFill(RoundOutputUtils.getId(round), Outcome.Error)
        return requestWithTimeout(rtbRound, RoundOutputUtils.getId(round), timeoutMs, context)
    }

    suspend fun requestWithTimeout(
        rtbRound: RtbRound,
        waterfallId: String,
        timeoutMs: Int,
        context: ExecutionContext
    ): AdapterInfo {
        val store = TimedValueStore()
        // The factory's result is cast, so anything other than a SuspendResolver throws
        // ClassCastException here.
        val resolver = roundFactory(context, BidType.RTB, store) as SuspendResolver
        var lastResult: AdapterInfo? = null
        val result = try {
            // Returns null when the timeout elapses instead of throwing.
            withTimeoutOrNull(timeoutMs.toLong()) {
                // Kept so that a fill obtained before cancellation can be released
                runAuction(rtbRound, waterfallId, timeoutMs, context, resolver, store).also { lastResult = it }
            }
        } catch (e: CancellationException) {
            // This catches cancellation from outside the round; the exception is rethrown so
            // cancellation still reaches the caller.
            cleanupFill(lastResult)
            throw e
        }

        if (result != null) {
            return result
        }
        // Floors are read before the fill is released, so the timeout NoFill carries whatever
        // units recorded before the deadline.
        val unitFloors = store.entries()
        cleanupFill(lastResult)
        return NoFill(roundId = waterfallId, outcome = Outcome.Timeout, unitFloors = unitFloors)
    }

    private fun cleanupFill(element: AdapterInfo?) {
        if (element is Fill) {
            roundTripListener.cancelFill(element.fill)
        }
    }

    suspend fun runAuction(
        rtbRound: RtbRound,
        waterfallId: String,
        timeoutMs: Int,
        context: ExecutionContext,
        resolver: SuspendResolver,
        store: TimedValueStore
    ): AdapterInfo {
        // coroutineScope returns only after every demand fetch started in it has finished, each
        // bounded by the token timeout.
        val demands = coroutineScope {
            DemandFetchAllCoroutine(rtbRound.demands, provider, rtbRound.tokenTimeoutMs.toLong(), context.auctionRequest).fetchAll(this)
        }
        val tree: TreeEventContext = context.ref
        // For example, the path a, b becomes "a.b"; an empty path sends null.
        val token: String? = context.treePath.takeIf { path -> path.isNotEmpty() }?.joinToString(".")
        // The round's own floor wins; otherwise the context floor is used only when positive, so
        // 0.0 sends null.
        val requestPrice = rtbRound.pricefloor ?: context.priceFloor.takeIf { price -> price > 0.0 }
        val result = adapterResolver.sendRtbRequest(
            format = when (context.auctionRequest.adType) {
                is AdType.Banner -> AdFormat.Banner
                AdType.Interstitial -> AdFormat.Interstitial
                AdType.Rewarded -> AdFormat.Rewarded
            },
            request = RtbRequest(
                contextId = "",
                auctionId = tree.auctionId,
                treeId = tree.treeId,
                treeVersion = tree.treeVersion,
                roundId = waterfallId,
                demands = demands,
                treePath = token,
                tmax = timeoutMs,
                pricefloor = requestPrice,
                orientation = run {
                    // Any orientation value other than 2 is sent as PORTRAIT.
                    if (context.auctionRequest.activity.resources.configuration.orientation == 2) {
                        Orientation.LANDSCAPE
                    } else {
                        Orientation.PORTRAIT
                    }
                }
            )
        )
        // A failed request ends the round as an Error carrying the exception, so getOrThrow below
        // only runs on success.
        result.exceptionOrNull()?.let { exception ->
            return NoFill(
                roundId = waterfallId,
                outcome = Outcome.Error,
                cause = exception
            )
        }
        return awaitFirstFill(
            response = result.getOrThrow(),
            waterfallId = waterfallId,
            resolver = resolver,
            store = store
        )
    }

    suspend fun awaitFirstFill(
        response: RtbResponse,
        waterfallId: String,
        resolver: SuspendResolver,
        store: TimedValueStore
    ): AdapterInfo {
        // An empty response is a plain NoFill and carries no unit floors.
        if (response.adUnits.isEmpty()) {
            return NoFill(
                roundId = waterfallId,
                outcome = Outcome.NoFill
            )
        }
        // A null from the resolver means no unit filled; both branches snapshot the store's floors
        // at this point.
        val filledUnit = resolver.resolve(response.adUnits)
        return if (filledUnit == null) {
            NoFill(
                roundId = waterfallId,
                unitFloors = store.entries()
            )
        } else {
            Fill(
                roundId = waterfallId,
                fill = filledUnit,
                unitFloors = store.entries()
            )
        }
    }
}
