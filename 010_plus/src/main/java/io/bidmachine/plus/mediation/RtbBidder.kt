/*
 * Runs one RTB waterfall step by collecting bidder tokens for the step's networks, posting an
 * auction request through the gateway and picking a fill from the returned bids. fetch validates
 * the step, fetchWithTimeout bounds the whole load by the step timeout, and loadAd and selectFill
 * build the request and the result. Errors gathered in an ErrorCollector are attached to the
 * results. A recorded fill is reported as unused when the load times out or is cancelled.
 */
package io.bidmachine.plus.mediation

import android.content.Context
import android.content.res.Configuration
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.stats.models.BidType
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

internal class RtbBidder(
    private val httpClient: TokenCollector,
    private val gateway: AdapterSource,
    private val fillSelector: FillSelectorFactory,
    private val auctionLogger: FillTracker,
) : BidSource {

    override fun name(): String = "rtb"

    override suspend fun fetch(
        request: LoadContext,
        ab: WaterfallStep,
    ): Any {
        // A step that is not an RtbStep is reported as Skipped rather than as an error.
        val block = (ab as? RtbStep)?.config
            ?: return NoBidResult(
                roundKey(ab),
                BidStatus.Skipped,
            )
        // An RTB step without timeoutMs gives an Error result, because that timeout bounds the
        // whole load.
        val rtbGroup = block.timeoutMs
            ?: return NoBidResult(
                roundKey(ab),
                BidStatus.Error,
            )
        return fetchWithTimeout(request, block, roundKey(ab), rtbGroup)
    }

    private suspend fun fetchWithTimeout(
        request: LoadContext,
        block: RtbConfig,
        group: String,
        timeoutMs: Int,
    ): BidResult {
        val errorCollector = ErrorCollector()
        val selector = fillSelector(request, BidType.RTB, errorCollector)
        // Last loaded result, reported when the load times out or is cancelled
        val bidRef = Ref.ObjectRef<BidResult?>()
        return try {
            // The same millisecond value bounds this coroutine and is also sent to the server
            // inside RtbRequest. When it expires, withTimeoutOrNull returns null and the elvis
            // branch builds the Timeout result.
            withTimeoutOrNull(timeoutMs.toLong()) {
                loadAd(request, block, group, timeoutMs, selector, errorCollector)
                    .also { bidRef.element = it }
            }
                ?: run {
                    logBid(bidRef.element)
                    NoBidResult(
                        group,
                        BidStatus.Timeout,
                        fetchErrors = errorCollector.errors.get(),
                    )
                }
        } catch (e: CancellationException) {
            logBid(bidRef.element)
            throw e
        }
    }

    private suspend fun selectFill(
        response: RtbResponse,
        group: String,
        selector: FillSelector,
        event: ErrorCollector,
    ): BidResult {
        // An empty bid list is NoFill. A non-empty list the selector rejects gives a NoBidResult
        // with its default status plus the collected errors.
        if (response.bids.isEmpty()) return NoBidResult(group, BidStatus.NoFill)
        val fill = selector.select(response.bids)
        return if (fill != null) {
            FillResult(
                group = group,
                fill = fill,
                fetchErrors = event.errors.get(),
            )
        } else {
            NoBidResult(
                group,
                fetchErrors = event.errors.get(),
            )
        }
    }

    private suspend fun loadAd(
        request: LoadContext,
        block: RtbConfig,
        group: String,
        timeoutMs: Int,
        selector: FillSelector,
        errorCollector: ErrorCollector,
    ): BidResult {
        // Token collection runs under the block's own token timeout, nested inside the overall
        // timeout from fetchWithTimeout.
        val tokens = httpClient.collectTokens(block.networks, request, block.tokenTimeoutMs)
        // The price floor prefers the block's value; otherwise the request floor is sent only when
        // above zero, so 0.0 becomes null.
        val target = RtbRequest(
            "",
            request.appInfo.packageName,
            request.appInfo.versionName,
            request.appInfo.versionCode,
            group,
            tokens,
            request.placementId(),
            timeoutMs,
            block.priceFloor ?: request.priceFloor.takeIf { it > 0.0 },
            request.adUnit.activity.dimension(),
            request.adFormatCode(),
        )
        // A failed auction call becomes an Error result carrying the throwable, and a successful
        // one goes through selectFill.
        return gateway.requestAuction(adType(request), target)
            .fold(
                onSuccess = { response -> selectFill(response, group, selector, errorCollector) },
                onFailure = { NoBidResult(group, BidStatus.Error, it) },
            )
    }

    private fun adType(request: LoadContext): AdType2 {
        // Every Banner subtype maps to the single banner value, while Interstitial and Rewarded
        // are matched as objects.
        return when (request.adUnit.adType) {
            is AdType.Banner -> AdType2.Banner
            AdType.Interstitial -> AdType2.Interstitial
            AdType.Rewarded -> AdType2.Rewarded
        }
    }

    private fun Context.dimension(): ScreenOrientation {
        // Any orientation other than landscape, including undefined, is sent as portrait.
        return if (
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) ScreenOrientation.LANDSCAPE else ScreenOrientation.PORTRAIT
    }

    private fun logBid(bid: Any?) {
        // Only a FillResult has a fill to report; null and every other value are ignored.
        when (bid) {
            is FillResult -> auctionLogger.reportUnused(bid.fill)
        }
    }

}
