/*
 * Loads one mediation unit's ad for an auction. run reserves a live-instance slot in
 * instanceLimiter, then runs PriceLoopCoroutine under the unit's timeout. The loop relies on
 * computeFloorPrices and loadAd, and loadAd turns an adapter ad object into a FillResult through
 * buildBid. The loaded reference is shared with the loop, so when a round gives no bid, a pending
 * ad is passed to jobRegistryProvider.release; with no pending ad, the reserved count is
 * decremented instead.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.BannerAdSize
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdProvider
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.auction.AuctionRequest
import io.bidmachine.plus.mediation.stats.models.BidType

import java.util.concurrent.CancellationException

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class UnitAdLoader(
    val slot: MediationUnit,
    val auctionCache: ExecutionContext,
    val bidType: BidType,
    val adapterRegistry: TimedValueStore,
    val loaderContext: MediationDependencies,
    val instanceLimiter: ConcurrentSlotCounter,
    val jobRegistryProvider: FillManager,
    val adapterSource: MediationContext,
    val adFetcher: AuctionParamsFetcher,
    val logger: TagLogger,
) : AdUnitLoader {

    override suspend fun run(): FillResult? {
        val rawCap = slot.maxLiveInstances
        // RTB units, and units whose ceiling is missing or below 1, pass no cap. For example,
        // maxLiveInstances 3 on a non-RTB unit gives 3, and 0 gives null.
        val capLimit: Int? = if (rawCap == null || bidType == BidType.RTB || rawCap < 1) null else rawCap

        // When the counter refuses the reservation, nothing is loaded and null is returned with no
        // decrement.
        if (!instanceLimiter.tryIncrement(auctionRequest().placementId, slot.uid, capLimit)) {
            logger.d { describeLimit(capLimit) }
            return null
        }

        // Holds an ad loaded during the round, so it can be released if the round ends without a result.
        val loaded = Ref.ObjectRef<FillResult?>()
        var bid: FillResult? = null
        try {
            // A timeout yields null here, so it goes through the same cleanup as an empty result.
            bid = withTimeoutOrNull(slot.timeoutMs.toDuration(DurationUnit.MILLISECONDS)) {
                PriceLoopCoroutine(this@UnitAdLoader, loaded).run()
            }
        } finally {
            // This also runs when the loop throws, and a returned bid keeps its reservation.
            if (bid == null) {
                val pending = loaded.element
                if (pending == null) {
                    instanceLimiter.decrement(auctionRequest().placementId, slot.uid)
                } else {
                    jobRegistryProvider.release(pending)
                }
            }
        }
        return bid
    }

    /**
     * Returns the floors to try. RTB units, and units with a cached entry in unitFloors, get
     * exactly one value.
     */
    internal suspend fun computeFloorPrices(): List<Double?> {
        if (bidType == BidType.RTB) {
            return listOf(slot.price)
        }
        if (auctionCache.unitFloors.containsKey(slot.uid.toString())) {
            return listOf(auctionCache.unitFloors[slot.uid.toString()])
        }

        // Reference price for the unit's pricing mode; modes are matched by declaration order.
        val value: Double? = when (slot.pricing?.mode?.ordinal) {
            // Ordinal 1 reads the stored price for the request's format key on the loader
            // dispatcher, and ordinal 2 takes the highest eCPM from the cache.
            1 -> {
                val request = auctionRequest()
                val adType = request.adType
                val bannerSize: BannerAdSize? = (request as? AuctionRequest.Banner)?.bannerSize
                val key = MediationKeys.formatKey(adType, bannerSize)
                withContext(loaderContext.dispatcher) { loaderContext.storedPrice(key) }
            }
            2 -> EcpmUtils.maxEcpm(auctionCache)
            else -> null
        }
        val pricing = slot.pricing ?: return listOf(slot.price)
        return when (pricing.mode.ordinal) {
            0 -> listOf(slot.price)
            // Each coefficient scales the reference price, so 2.0 with [1, 0.5] gives [2.0, 1.0].
            // No price, or no coefficients, gives [null].
            1, 2 -> value?.let { v ->
                (pricing.coefficients ?: emptyList()).map { v * it.toDouble() }.ifEmpty { listOf<Double?>(null) }
            } ?: listOf<Double?>(null)
            3 -> listOf<Double?>(null)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    internal suspend fun loadAd(pp: Double?): FillResult? {
        val adapter = adapterSource.config.items.value.firstOrNull {
            it.demandId.demandId == slot.demandId
        } ?: return null
        // Regulation state is applied to the adapter before any ad object is requested from it.
        RegulationUtils.applyRegulation(adapter, adapterSource.state.value, adapterSource.logger)

        val adType = auctionRequest().adType
        val log = adapterSource.logger
        // An adapter without a provider for the requested ad type yields null, and creation errors
        // are logged and also yield null.
        val ad: AdapterAdObject? = try {
            when (adType) {
                AdType.Interstitial -> (adapter as? AdProvider.Interstitial<*>)?.interstitial()
                AdType.Rewarded -> (adapter as? AdProvider.Rewarded<*>)?.rewarded()
                is AdType.Banner -> (adapter as? AdProvider.Banner<*>)?.banner()
            }
        } catch (e: Throwable) {
            log.e(adapter.demandId.demandId, e)
            null
        }
        if (ad == null) return null

        // The ad object is released whenever it does not become a bid.
        val bid = try {
            buildBid(ad, pp)
        } catch (e: Throwable) {
            // The ad is destroyed on the fill scope and the error is still rethrown to the caller.
            jobRegistryProvider.scope.launch { ad.destroy() }
            throw e
        }
        if (bid == null) {
            jobRegistryProvider.scope.launch { ad.destroy() }
        }
        return bid
    }

    /**
     * Floors of zero or less are dropped. Fetch errors other than cancellation are logged and give
     * null, and cancellation is rethrown so the timeout in run still ends the round.
     */
    private suspend fun buildBid(ad: AdapterAdObject, floor: Double?): FillResult? {
        val clampedFloor = floor?.takeIf { it > 0.0 }
        val params = try {
            adFetcher.fetchAuctionParams(ad, clampedFloor)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(throwable = e)
            return null
        }
        return try {
            if (params == null) return null
            // A missing eCPM falls back to slot.price, so a floor of 1.5 with no eCPM and a price
            // of 1.0 rejects the ad.
            if (clampedFloor != null && (params.ecpm ?: slot.price) < clampedFloor) return null
            FillResult(
                treeContext = auctionCache.ref,
                eventContext = EventContext(auctionCache.treePath.lastOrNull().orEmpty(), slot.demandId, slot.uid, slot.price),
                ad = ad,
                filledAd = params,
                placementId = auctionRequest().placementId,
                exposed = slot.shouldAlwaysBeExposed == true,
                notifyOnLoaded = slot.notifyOnLoaded == true,
                bidType = bidType,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.e(throwable = e)
            return null
        }
    }

    private fun auctionRequest() = auctionCache.auctionRequest

    private fun describeLimit(limit: Int?): String =
        "Skip ${slot.uid}: at its live-instance ceiling of $limit"
}
