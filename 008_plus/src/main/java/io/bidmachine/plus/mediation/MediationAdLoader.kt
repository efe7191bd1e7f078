/*
 * Loads one ad for a single mediation unit. loadAd finds the adapter whose demand id matches the
 * unit and asks it for an ad object of the auction's ad type. loadFromAdapter then runs the
 * adapter load with a sanitized price floor, and buildResult turns a filled ad into a MediationAd
 * payload. Any path that ends without a payload releases the adapter object on the marker's scope.
 * Errors become Error results, except cancellation, which is rethrown.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdLoadContext
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.adapter.AdapterLoading
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.ads.FilledAd
import io.bidmachine.plus.mediation.auction.AuctionRequest
import io.bidmachine.plus.mediation.auction.models.AdUnit
import io.bidmachine.plus.mediation.stats.models.BidType
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.CancellationException

internal class MediationAdLoader(
    private val requestContext: ExecutionContext,
    private val unit: MediationUnit,
    private val bidType: BidType,
    private val adapterState: AdapterRegistry,
    private val scopeHolder: AdEventMarker,
    private val logger: TagLogger,
) {

    /**
     * Returns NoFill without loading when no adapter matches the demand id, or when creating the
     * ad object throws; that error is logged under the demand id.
     */
    suspend fun loadAd(threshold: Double?): AdLoadResult {
        val demandId = unit.demandId
        val adType = requestContext.auctionRequest.adType
        // Requires adapterState to be an AdapterRegistryImpl, and the cast throws otherwise.
        val adapterContext = adapterState as AdapterRegistryImpl
        val adapter = adapterContext.adapters.value.firstOrNull { it.demandId.demandId == demandId }
        val adapterAd = if (adapter == null) null else {
            try {
                when (adType) {
                    AdType.Interstitial -> adapter.interstitial()
                    AdType.Rewarded -> adapter.rewarded()
                    is AdType.Banner -> adapter.banner(adapterContext.bannerContext)
                }
            } catch (error: Throwable) {
                adapterContext.logger.e(demandId, error)
                null
            }
        }
        if (adapterAd == null) {
            return AdLoadResult(AdLoadStatus.NoFill)
        }
        // Starts as NoFill, so if loadFromAdapter throws, the finally block still sees no payload
        // and releases the object.
        var result = AdLoadResult(AdLoadStatus.NoFill)
        try {
            result = loadFromAdapter(adapterAd, threshold)
            return result
        } finally {
            // The adapter object is handed back when it produced no ad.
            if (result.payload == null) {
                val marker = scopeHolder as AdEventMarkerImpl
                // The release runs in a new coroutine on the marker's scope, so loadAd returns
                // without waiting for it.
                marker.scope.launch { marker.releaseAdObject(adapterAd) }
            }
        }
    }

    /**
     * A failed Result from AdapterLoading.load, or any non-cancellation exception, becomes an
     * Error with that message. Cancellation is rethrown so the calling coroutine stops.
     */
    suspend fun loadFromAdapter(adapterAd: AdapterAdObject, threshold: Double?): AdLoadResult {
        // Zero or negative thresholds mean no floor: for example, 0.0 becomes null, while 1.5
        // stays 1.5.
        val sanitizedThreshold = threshold?.takeIf { it > 0.0 }

        return try {
            val loadContext = createLoadContext(sanitizedThreshold)
            val result = AdapterLoading.load(adapterAd, loadContext)
            val error = result.exceptionOrNull()
            if (error != null) {
                return AdLoadResult(status = AdLoadStatus.Error, message = error.message)
            }
            buildResult(adapterAd, sanitizedThreshold, result.getOrThrow())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            logger.e(throwable = error)
            AdLoadResult(status = AdLoadStatus.Error, message = error.message)
        }
    }

    /**
     * The sanitized threshold goes into the AdUnit, and its pricefloor is passed on. The extra map
     * becomes JSON text only when non-empty, otherwise null. The banner size is set only for
     * Banner auction requests.
     */
    private fun createLoadContext(threshold: Double?): AdLoadContext {
        val adUnit = with(unit) {
            AdUnit(
                demandId,
                demandId,
                threshold,
                uid.toString(),
                bidType,
                timeoutMs.toLong(),
                extra.takeIf { it.isNotEmpty() }?.let { JSONObject(it).toString() },
            )
        }
        return AdLoadContext(
            requestContext.auctionRequest.activity,
            adUnit.pricefloor,
            adUnit,
            (requestContext.auctionRequest as? AuctionRequest.Banner)?.bannerSize,
            requestContext.adLoadExtras,
        )
    }

    /**
     * A null ad, or an ecpm below the floor, gives NoFill: with a floor of 2.0, an ecpm of 1.5 is
     * rejected and 2.0 passes. A filled ad returns status Loss with a MediationAd that has a fresh
     * random UUID and the last scope, or "" when there is none. Its network name is the extras'
     * network_name when non-null, else ad.networkName. Null exposure and notify flags count as
     * false.
     */
    private fun buildResult(adObject: AdapterAdObject, threshold: Double?, ad: FilledAd?): AdLoadResult {
        if (ad == null) {
            return AdLoadResult(AdLoadStatus.NoFill)
        }
        if (threshold != null && ad.ecpm < threshold) {
            return AdLoadResult(AdLoadStatus.NoFill)
        }
        val status = AdLoadStatus.Loss
        return AdLoadResult(
            status = status,
            payload = MediationAd(
                requestContext.treeContext,
                AdContext(
                    UUID.randomUUID(),
                    requestContext.scopes.lastOrNull() as String? ?: "",
                    unit.uid,
                    unit.demandId,
                    unit.price,
                    ExecutionContextInfo.label(requestContext),
                    ExecutionContextInfo.depth(requestContext),
                    ad.extras["network_name"] as String? ?: ad.networkName,
                ),
                adObject,
                ad,
                requestContext.auctionRequest.placementId,
                unit.shouldAlwaysBeExposed == true,
                unit.notifyOnLoaded == true,
            )
        )
    }
}
