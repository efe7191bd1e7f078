package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.stats.models.BidType
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.withTimeoutOrNull

internal class AdUnitLoader(
    private val session: ExecutionContext,
    private val unitConfig: RequestParams2,
    private val bidType: BidType,
    private val priceTracker: TimestampedValues,
    private val liveInstanceLimit: MediationSettings2,
    private val scopeProvider: ScopeProvider,
    private val stats: AdRequestContext,
    private val bidSender: AdMediationAuction,
    private val metricsStore: ConcurrentAdRegistry,
    private val logger: TagLogger,
) : AdSessionHandle {
    /**
     * Takes a live-instance slot first; returns null without requesting when the ceiling is
     * reached, and every path afterwards either hands out a fill or gives the slot back.
     */
    suspend fun loadAd(): FillResult? {
        // The ceiling applies only to non-RTB units and only when it is at least 1; otherwise null
        // means the slot is counted but never refused.
        val ceiling = unitConfig.liveInstanceCeiling?.takeIf { bidType != BidType.RTB && it >= 1 }
        if (!liveInstanceLimit.tryAcquire(session.auctionRequest.placementId, unitConfig.adUnitId, ceiling)) {
            logger.d { ceilingMessage(ceiling) }
            return null
        }
        // Taken before the timeout starts so the recorded duration includes price computation,
        // validation and any timeout.
        val startedAtMs = System.currentTimeMillis()
        // Instance obtained inside the timeout window; destroyed when no fill is handed out.
        var pendingInstance: FillResult? = null
        var fill: FillResult? = null
        try {
            val result = withTimeoutOrNull(unitConfig.timeoutMs.milliseconds) {
                val attempt = computePrices()
                pendingInstance = attempt.fill
                confirmFill(attempt)
            }
            recordResult(result, startedAtMs)
            fill = result?.fill
            return fill
        } finally {
            // A fill that was handed out keeps its slot; otherwise the slot is freed directly or
            // through scheduled destruction of the instance.
            if (fill == null) {
                val instance = pendingInstance
                if (instance == null) {
                    // No instance handed out - nothing to own, release immediately.
                    liveInstanceLimit.release(session.auctionRequest.placementId, unitConfig.adUnitId)
                } else {
                    scopeProvider.scheduleDestroy(instance)
                }
            }
        }
    }

    private fun ceilingMessage(ceiling: Int?): String =
        "unit: event=skipped unitId=${unitConfig.adUnitId} " +
            "reason=live_instance_ceiling ceiling=$ceiling"

    /**
     * Builds the price list to try: RTB uses the placement price, otherwise a static unit floor
     * wins over ecpm pricing. A null price means a request without a bid.
     */
    private suspend fun computePrices(): AdResult {
        var fallback = AdResult(status = ResultStatus.NoFill)
        // RTB: single unit price. Otherwise: static floor map, then unit pricing.
        val prices: List<Double?> = when (stats.bidType) {
            BidType.RTB -> listOf(stats.placement.price)
            else -> {
                val adUnitId = stats.placement.adUnitId
                // Static floors: exact key lookup.
                val f = if (adUnitId in stats.unit.unitFloors) listOf(stats.unit.unitFloors[adUnitId]) else null
                f ?: run {
                    // Placement pull: stored ecpm with optional coefficients.
                    val ecpm = when (stats.placement.unitPricing?.mode) {
                        PricingMode.PREVIOUS_ECPM -> stats.unit.previousEcpm
                        // Pull max ecpm across all units in placement.
                        PricingMode.PLACEMENT_MAX_ECPM -> stats.unit.maxEcpm()
                        else -> null
                    }
                    // Apply coefficients to base ecpm if available.
                    when (stats.placement.unitPricing?.mode) {
                        null, PricingMode.OFF -> listOf(stats.placement.price)
                        PricingMode.PREVIOUS_ECPM, PricingMode.PLACEMENT_MAX_ECPM -> {
                            if (ecpm == null) {
                                // No ecpm available - null signals "request without bid".
                                listOf(null)
                            } else {
                                // Apply each coefficient to the base ecpm.
                                val c = stats.placement.unitPricing?.coefficients ?: emptyList()
                                // Example: ecpm 2.0 with coefficients [1.0, 0.5] gives prices
                                // [2.0, 1.0], tried in that order.
                                val result = c.map { ecpm * it.toDouble() }
                                // Empty coefficients - request without bid.
                                result.ifEmpty { listOf(null) }
                            }
                        }
                        else -> listOf(null)
                    }
                }
            }
        }
        // Try prices in order: the first attempt with a fill wins, else the last exposed one.
        for (p in prices) {
            priceTracker.plusEntry(unitConfig.adUnitId, p)
            val attempt = bidSender.fetchAd(p)
            // Only exposed attempts can become the fallback, so a non-exposed no-fill never
            // replaces the initial NoFill result.
            if (attempt.exposed) fallback = attempt
            if (attempt.fill != null) return attempt
        }
        return fallback
    }

    // Fills that require validation become a Fill result only once validated.
    private suspend fun confirmFill(attempt: AdResult): AdResult {
        // Fills without validation, and attempts with no fill, pass through unchanged.
        val fill = attempt.fill?.takeIf { it.requiresValidation } ?: return attempt
        return if (scopeProvider.validate(fill.payload, fill)) {
            AdResult(
                status = ResultStatus.Fill,
                fill = attempt.fill,
                label = attempt.label,
                exposed = attempt.exposed,
            )
        } else {
            // A failed validation keeps the original status but drops the fill, so the instance is destroyed.
            AdResult(
                status = attempt.status,
                label = attempt.label,
                exposed = attempt.exposed,
            )
        }
    }

    /**
     * Records the unit attempt in the traversal's stats. Skipped when no
     * session is registered for the traversal or when a result came back
     * without being exposed; a missing result is recorded as a timeout.
     */
    private fun recordResult(result: AdResult?, startedAtMs: Long) {
        // The finish time is read before the exposure check, but that check still skips recording
        // entirely.
        val tree = metricsStore.registry[session.traversalId] ?: return
        val finishedAtMs = System.currentTimeMillis()
        if (result != null && !result.exposed) return
        // Attempts outside any path segment are keyed under the empty path.
        val path = session.pathSegments.lastOrNull() ?: ""
        val baseline = tree.unitLog.baselines[path to unitConfig.unitName]
        val record = UnitAttemptStats(
            path,
            unitConfig.unitName,
            unitConfig.adUnitId,
            unitConfig.price,
            result?.status ?: ResultStatus.Timeout,
            session.roundNumber(),
            result?.label,
            baseline?.startMs,
            baseline?.endMs,
            startedAtMs,
            finishedAtMs,
        )
        // The auction id is taken from the fill's event context and is null on timeout or no fill.
        tree.unitLog.attempts += UnitAttempt(record, result?.fill?.eventContext?.auctionId)
    }
}
