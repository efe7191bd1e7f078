/*
 * Loads one mediation bid through its demand's adapter and turns the outcome into an AdUnit2.
 * loadAd picks the adapter and creates an ad object for the ad type. loadFromAdapter then builds
 * an AdLoadContext with an optional price floor and runs AdapterLoader, and buildResult wraps a
 * filled ad into a FillResult. Any outcome without a FillResult, including a thrown exception,
 * makes loadAd destroy the ad object, so only a result carrying a fill keeps it.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterLoader
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.AuctionRequest
import io.bidmachine.plus.mediation.auction.models.AdUnit
import io.bidmachine.plus.mediation.stats.models.BidType
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CancellationException

internal class AdLoader2(
    private val request: AdRequest,
    private val bid: MediationUnit,
    private val bidType: BidType,
    private val adapters: AdapterHolder,
    private val scopeHolder: JobScopeProvider,
    private val logger: TagLogger,
) {
    suspend fun loadAd(winnerEcpm: Double?): AdUnit2 {
        val demandId = bid.demandId
        val adType = request.auctionRequest.adType
        val adapter = adapters.adapterFor(demandId)
        // A missing adapter, or a failure while creating the ad object, is logged and yields null,
        // which returns NoFill before there is anything to destroy.
        val adObject = adapter?.let {
            runCatching {
                when (adType) {
                    is AdType.Banner -> it.banner(adapters.context)
                    is AdType.Interstitial -> it.interstitial()
                    is AdType.Rewarded -> it.rewarded()
                }
            }.onFailure { adapters.logger().e(demandId, it) }.getOrNull()
        }
        if (adObject == null) return AdUnit2(LoadStatus.NoFill)
        // Starts as NoFill so that, if loading throws, the finally block still sees no fill and
        // releases the ad object.
        var result = AdUnit2(LoadStatus.NoFill)
        try {
            result = loadFromAdapter(adObject, winnerEcpm)
            return result
        } finally {
            // Without a fill (or when loading throws) the ad object is released here.
            if (result.fillResult == null) {
                scopeHolder.destroyAd(adObject)
            }
        }
    }

    private suspend fun loadFromAdapter(adObject: AdapterAdObject, winnerEcpm: Double?): AdUnit2 = try {
        // A zero or negative winner eCPM counts as no floor, so it neither sets the price floor
        // nor filters the fill later.
        val effectiveEcpm = winnerEcpm?.takeIf { it > 0.0 }
        val context = createLoadContext(effectiveEcpm)
        AdapterLoader.load(adObject, context).fold(
            onSuccess = { filled ->
                buildResult(adObject, effectiveEcpm, filled)
            },
            onFailure = { error ->
                AdUnit2(LoadStatus.Error, null, error.message)
            }
        )
    } catch (cause: CancellationException) {
        // Cancellation is rethrown so the coroutine stops; every other exception is logged and
        // reported as an Error result.
        throw cause
    } catch (error: Exception) {
        logger.e(error = error)
        AdUnit2(LoadStatus.Error, error = error.message)
    }

    private fun createLoadContext(ecpm: Double?): AdLoadContext {
        // Extras are sent as a JSON string only when present; an empty map gives null.
        val extrasJson = if (bid.extra.isNotEmpty()) JSONObject(bid.extra).toString() else null
        val adUnit = AdUnit(
            demand = bid.demandId,
            id = bid.demandId,
            pricefloor = ecpm,
            tid = bid.uid.toString(),
            bidType = bidType,
            loadingTimeOut = bid.timeoutMs,
            extras = extrasJson
        )
        return AdLoadContext(
            context = request.auctionRequest.context,
            pricefloor = adUnit.pricefloor,
            adUnit = adUnit,
            bannerSize = (request.auctionRequest as? AuctionRequest.Banner)?.bannerSize,
            loadOptions = request.loadOptions
        )
    }

    private fun buildResult(adObject: AdapterAdObject, winnerEcpm: Double?, ad: FilledAd?): AdUnit2 {
        if (ad == null) return AdUnit2(LoadStatus.NoFill)
        val fill = FillResult(
            treeContext = request.treeContext,
            eventContext = EventContext(
                traceId = UUID.randomUUID(), rootId = request.requestIds.lastOrNull() ?: "",
                uId = bid.uid, demandId = bid.demandId, cpm = bid.price,
                placementRequestId = StatsUtils.requestId(request),
                attemptCount = StatsUtils.attempt(request),
                networkName = (ad.extras["network_name"] as String?) ?: ad.networkName
            ),
            ad = adObject, filledAd = ad,
            placementId = request.auctionRequest.placementId,
            exposed = bid.shouldAlwaysBeExposed ?: false,
            notifyOnLoaded = bid.notifyOnLoaded ?: false,
            bidType = bidType
        )
        // Only CPM bids use the ad's own eCPM; for other bid types adEcpm is null, so the floor
        // check below never drops them.
        val adEcpm = ad.ecpm?.takeIf { bidType == BidType.CPM }
        // With a winner of 2.0, a CPM fill at 1.5 returns NoFill and loadAd then destroys its ad
        // object; a fill at 2.5, or with no eCPM, returns Loss carrying the fill.
        return if (winnerEcpm != null && adEcpm != null && adEcpm < winnerEcpm) {
            AdUnit2(LoadStatus.NoFill)
        } else {
            AdUnit2(LoadStatus.Loss, fill)
        }
    }
}
