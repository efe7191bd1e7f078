/*
 * Runs one demand source's part of a mediation auction. It picks the adapter whose demand id
 * matches the request, applies regulation settings to it, asks it for an ad object of the
 * requested format and waits for that object to fill. The fill is checked against an optional
 * price floor and wrapped in a FillResult with the auction's event context. Any ad object that
 * ends without a FillResult, including when an error is thrown, is passed to ReportWinLossJob in a
 * background scope.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.adapter.AdProvider
import io.bidmachine.plus.mediation.adapter.AdapterAdObject
import io.bidmachine.plus.mediation.ads.AdType
import io.bidmachine.plus.mediation.ads.FilledAd

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

internal class AdMediationAuction(
    private val auctionConfig: ExecutionContext,
    private val requestParams: RequestParams,
    private val adapterSource: AdapterRegistry,
    private val fillFetcher: AdFillFetcher,
    private val scopeProvider: ScopeProvider,
    private val logger: TagLogger,
) {

    suspend fun fetchAd(minPrice: Double?): AdResult {
        val demandId = requestParams.demandId
        // A missing adapter is a plain NoFill, not an error.
        val adapter = adapterSource.readAdapters().find { it.demandId.demandId == demandId } ?: return AdResult(ResultStatus.NoFill, null, null)
        RegulationApplier.apply(adapter, adapterSource.readRegulation(), adapterSource.readLogger())
        val adProvider = auctionConfig.auctionRequest.adType
        // 1. ad object creation
        val adResult = runCatching {
            // An adapter that lacks the interface for the requested format gives null here, and a
            // factory that throws is logged and also gives null; both end as NoFill below.
            when (adProvider) {
                AdType.Interstitial -> (adapter as? AdProvider.Interstitial)?.interstitial()
                AdType.Rewarded -> (adapter as? AdProvider.Rewarded)?.rewarded()
                is AdType.Banner -> (adapter as? AdProvider.Banner)?.banner()
            }
        }
            .onFailure { adapterSource.readLogger().e(demandId, it) }
            .getOrNull()
        val adapterObject = adResult ?: return AdResult(ResultStatus.NoFill, null, null)
        // 2. prepare and fill ad object
        try {
            val filledAdResult = awaitFilledAd(adapterObject, minPrice)
            // 4. on filledAd
            if (filledAdResult.fillResult == null) {
                // No fill result: process the unused ad object in the background
                scopeProvider.scope.launch { ReportWinLossJob(adapterObject) }
            }
            return filledAdResult
        } catch (t: Throwable) {
            // No fill result: process the unused ad object in the background
            scopeProvider.scope.launch { ReportWinLossJob(adapterObject) }
            // The error still reaches the caller, after the ad object has been handed off.
            throw t
        }
    }

    private suspend fun awaitFilledAd(adapterObject: AdapterAdObject<*>, minPrice: Double?): AdResult {
        try {
            // A floor that is null, zero or negative becomes null, meaning no floor: 0.0 gives
            // null, while 1.5 stays 1.5.
            val minPrice = minPrice.takeIf { (it ?: 0.0) > 0.0 }
            val fillResult = fillFetcher.fetchFill(adapterObject, minPrice)
            return fillResult.fold(
                onSuccess = { buildResult(adapterObject, minPrice, it) },
                onFailure = { AdResult(ResultStatus.Error, null, it.message) },
            )
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so that it is not turned into an Error result like other
            // exceptions.
            throw ce
        } catch (e: Exception) {
            logger.e(throwable = e)
            return AdResult(ResultStatus.Error, null, e.message)
        }
    }

    private fun buildResult(adapterObject: AdapterAdObject<*>, minPrice: Double?, filledAd: FilledAd?): AdResult {
        if (filledAd == null) {
            return AdResult(ResultStatus.NoFill, null, null)
        }
        // With a floor of 2.0, an ecpm of 1.5 gives NoFill, and an ecpm equal to the floor passes.
        if (minPrice != null && filledAd.ecpm < minPrice) {
            return AdResult(ResultStatus.NoFill, null, null)
        }

        val ref: AdEventRef = auctionConfig.ref
        // Each fill gets a fresh random eventId, and rootId is the last treePath entry, or empty
        // when the path is empty.
        val fillResult = FillResult(
            ref = ref,
            eventContext = EventContext(
                eventId = UUID.randomUUID(),
                rootId = auctionConfig.treePath.lastOrNull().orEmpty(),
                demandType = requestParams.demandType,
                demandId = requestParams.demandId,
                network = requestParams.network,
                path = auctionConfig.joinPath(),
                index = auctionConfig.countMatchingEvents(),
            ),
            adObject = adapterObject,
            lineItem = filledAd,
            placementId = auctionConfig.auctionRequest.placementId,
            isRoot = requestParams.isRoot == true,
            isSameRoot = requestParams.isSameRoot == true,
        )

        // Only this path returns a FillResult, so fetchAd skips ReportWinLossJob and the ad object
        // stays with the caller.
        return AdResult(status = ResultStatus.Loss, fillResult = fillResult)
    }
}
