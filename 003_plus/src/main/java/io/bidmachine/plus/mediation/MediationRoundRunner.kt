/*
 * Loads one mediation unit for an ad request. It reserves a live-instance slot, then tries the
 * unit's candidate prices in order, within the unit's timeout, until one yields a fill. An exposed
 * fill starts an adapter load, while an unexposed fill is kept only if the collector still allows
 * it. Results go to the request's cache entry as an attempt; when no usable fill comes back, the
 * slot is released and the last fetched ad object is destroyed.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.stats.models.BidType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.milliseconds

internal class MediationRoundRunner(
    private val context: FillResultCollector,
    private val placement: MediationUnit,
    private val bidType: BidType,
    private val instanceLimiter: InstanceLimiter,
    private val eventHandler: JobScopeProvider,
    private val roundInput: RoundInput,
    private val priceFetcher: AdLoader2,
    private val roundTracker: CacheRegistry,
    private val logger: TagLogger,
) : MediationUnitLoader {

    private val session: AdRequest = context.treeContext

    private fun liveCeilingMessage(ceiling: Int?) =
        "unit: event=skipped unitId=${placement.uid} reason=live_instance_ceiling ceiling=$ceiling"

    private fun isRoundEligible(fill: FillResult): Boolean = context.isAllowed(fill)

    /**
     * Returns the first round with a fill; otherwise the last exposed round, or a NoFill unit when
     * no round was exposed. Each price is announced to the round listener before it is fetched.
     */
    private suspend fun runPriceRounds(): AdUnit2 {
        var last = AdUnit2(status = LoadStatus.NoFill)
        for (price in priceCandidates()) {
            context.roundListener.onPriceRound(placement.uid, price)
            val result = priceFetcher.loadAd(price)
            if (result.exposed) last = result
            if (result.fill != null) return result
        }
        return last
    }

    /**
     * RTB uses the placement price, then an explicit per-unit request price wins, and otherwise
     * the pricing kind decides. For ONE or TWO, each multiplier scales the base, so base 2.0 with
     * values [1.0, 0.5] gives [2.0, 1.0]; a missing base or no values gives a single null price.
     */
    private fun priceCandidates(): List<Double?> {
        if (roundInput.bidType == BidType.RTB) return listOf(roundInput.placement.price)
        val request = roundInput.request
        val unit = roundInput.placement
        val unitId = unit.uid
        if (request.prices.containsKey(unitId)) return listOf(request.prices[unitId])
        val basePrice = when (unit.pricing?.kind) {
            PricingKind.ONE -> request.basePrice
            PricingKind.TWO -> request.derivedPrice
            else -> null
        }
        val pricing = unit.pricing
            ?: return listOf(unit.price)
        return when (pricing.kind) {
            PricingKind.ONE, PricingKind.TWO -> {
                if (basePrice == null) {
                    listOf<Double?>(null)
                } else {
                    (pricing.values.orEmpty())
                        .map { basePrice * it }
                        .ifEmpty { listOf(null) }
                }
            }

            PricingKind.FIXED -> listOf(unit.price)
            PricingKind.NONE -> listOf<Double?>(null)
        }
    }

    override suspend fun loadAd(): FillResult? {
        // A ceiling below 1, or any RTB unit, passes null to the limiter; if the limiter refuses,
        // the unit returns null without loading.
        val liveCeiling = placement.maxLiveInstances?.takeIf { it >= 1 && bidType != BidType.RTB }
        val key = session.placementId
        if (!instanceLimiter.acquire(key, placement.uid, liveCeiling)) {
            logger.d { liveCeilingMessage(liveCeiling) }
            return null
        }
        val startedAt = System.currentTimeMillis()
        var previous: FillResult? = null
        var activeFill: FillResult? = null
        try {
            // previous is set only when the rounds finish before the timeout, so a timed-out run
            // has no ad to destroy and result is null.
            val result = withTimeoutOrNull(placement.timeoutMs.milliseconds) {
                runPriceRounds().also { previous = it.fill }
            }
            val finishedAt = System.currentTimeMillis()

            val fill = result?.fill
            val exposed = fill != null && fill.exposed
            val load =
                if (exposed) fill?.let { startAdapterLoad(it) } else null
            // An exposed fill is always returned because its load was started; an unexposed fill
            // is returned only while the collector still allows it.
            activeFill = when {
                fill == null -> null
                load != null -> fill
                exposed -> null
                !context.isAllowed(fill) -> null
                else -> fill
            }

            // A missing fill is still reported while the collector state is open, with status
            // Timeout when result is null.
            if (activeFill != null || (fill == null && context.state.get().open)) {
                reportResult(
                    result = result,
                    startedAt = startedAt,
                    finishedAt = finishedAt,
                    load = load,
                )
            }
        } finally {
            // Without a usable fill the instance slot is freed and the last loaded ad object is destroyed.
            if (activeFill == null) {
                instanceLimiter.release(key = session.placementId, id = placement.uid)
                val loaded = previous
                if (loaded != null) {
                    eventHandler.scope.launch { eventHandler.destroyAd(loaded.adObject) }
                }
            }
        }
        return activeFill
    }

    private fun startAdapterLoad(fill: FillResult): Deferred<Unit> {
        return eventHandler.launchLoad(
            adapterPlacement = fill.placement,
            fill = fill,
        ) { isRoundEligible(fill) }
    }

    private fun reportResult(
        result: AdUnit2?,
        startedAt: Long,
        finishedAt: Long,
        load: Deferred<Unit>?,
    ) {
        // Nothing is recorded without a cache entry for this request or for an unexposed result;
        // the network name is the request's last listener, or empty.
        val cacheEntry = roundTracker.entries[session.id] ?: return
        val resolved = session.listeners.lastOrNull().orEmpty()
        val bundle = placement.demandId

        if (result != null && !result.exposed) return
        val candidate = UnitStats(
            network = resolved,
            demandId = bundle,
            uid = placement.uid,
            price = placement.price,
            status = result?.status ?: LoadStatus.Timeout,
            listenerCount = session.listenerCount,
            bidType = result?.impressionId,
            adSize = result?.fill?.ad?.adSize,
            requestedSize = null,
            formatLabel = null,
            startedAt = startedAt,
            loadedAt = finishedAt,
        )
        // The attempt's loadedAt and expiredAt come from an earlier result stored under the same
        // network and demand pair, and are null when there is none.
        val previous = cacheEntry.results[resolved to bundle]
        cacheEntry.listeners.add(
            UnitAttempt(
                stats = candidate.copy(
                    loadedAt = previous?.loadedAt,
                    expiredAt = previous?.expiredAt,
                ),
                impressionId = result?.fill?.ad?.impressionId,
                load = load,

                ),
        )
    }
}
