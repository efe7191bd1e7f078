/*
 * Decides where an auction goes after a round ends for a tree unit: enter the same round again,
 * hand a goto target to the fallback GateEvaluator, or stop with NoCase. At construction it
 * indexes the tree's round output conditions by their from id and builds a graph used to spot
 * targets that lead back to the current unit. resolve first checks whether looping is usable, then
 * whether a stop was met or the unit has no loop, and only then loops in place. Every return other
 * than NoCase first records the finished unit in the AuctionSession.
 */
package io.bidmachine.plus.mediation

internal class UnitResolver(
    tree: AdTree,
    private val fallback: GateEvaluator,
    private val recorder: AuctionSession,
) {

    /**
     * When several conditions share a from id, putIfAbsent keeps the first one collected. The
     * getValue calls below need the event's id to be a key here, or they throw
     * NoSuchElementException.
     */
    private val unitsById: Map<String, RoundOutputCondition> = buildMap {
        for (unit in GateConditions.collect(tree)) {
            putIfAbsent(unit.from, unit)
        }
    }

    private val graph = GraphBuilder
        .build(tree)

    fun resolve(context: ExecutionContext, request: ResolveRequest, stops: StopsEvaluated): Resolution {
        val event = request.event
        val eventId = event.id
        val unit = unitsById[eventId]

        val loopUsable = stops.loopUsable
        if (!loopUsable) {
            // A fill round takes the unit's onFill config and any other source takes onNoFill; an
            // unknown unit leaves the config null, which ends in NoCase.
            val fallbackConfig = if (request.source is FillRound) {
                unit?.onFill
            } else {
                unit?.onNoFill
            }
            val callback = (fallbackConfig?.gotoTarget as? UnitTarget)?.unitId
            // A target that leads back to this unit is not followed
            val isBackReference = callback != null && unitReachable(graph, callback, eventId)
            if (fallbackConfig != null && !isBackReference) {
                val targetEvent = eventId
                // The depth is the count of matching events minus one, so a context with 3
                // matching events records depth 2.
                val auctionDepth = context.countMatchingEvents() - 1
                val loopIteration = null
                val priceFloor = fallbackConfig.priceFloor
                // The recorded floor comes from BidCalculator, using the context's price floor as
                // minimum and maxEcpm as maximum; no config floor means none is recorded.
                val priceFloorMaxWithBid = if (priceFloor != null) {
                    val minEcpm = context.priceFloor
                    val maxEcpm = context.maxEcpm()
                    BidCalculator.calculate(priceFloor, minEcpm, maxEcpm)
                } else {
                    null
                }
                recorder.registerUnitFinished(
                    targetEvent = unitsById.getValue(targetEvent).id,
                    auctionDepth = auctionDepth,
                    loopIteration = loopIteration,
                    priceFloor = priceFloorMaxWithBid,
                    outputValue = fallbackConfig.gotoTarget,
                )
                // The fallback receives the raw config floor, not the calculated one that was
                // recorded.
                return fallback.resolveTrigger(context, fallbackConfig.gotoTarget, fallbackConfig.priceFloor)
            }
            return Resolution(context, NoCase)
        }

        val metType = stops.metType
        val noLoopControlled = unit?.loop == null
        // A met stop or a unit without loop settings ends looping: fills follow onFill, met stops
        // onStopNoFill and plain no-fills onNoFill.
        if (metType != null || noLoopControlled) {
            if (request.source is FillRound) {
                return resolveCandidate(context, unit?.onFill, request)
            }
            if (metType != null) {
                val reason = metType
                val last = context.results.lastOrNull()
                // A trailing NoFillOutcome is replaced by a copy marked Stopped with the stop
                // reason; any other last result is left as it is.
                val ctx1 = if (last is NoFillOutcome) {
                    context.copy(
                        results = context.results.dropLast(1) + last.copy(
                            outcomeType = OutcomeType.Stopped,
                            stopReason = reason,
                        ),
                    )
                } else {
                    context
                }
                return resolveCandidate(ctx1, unit?.onStopNoFill, request)
            } else {
                return resolveCandidate(context, unit?.onNoFill, request)
            }
        }

        // Only an entry route floor of type BidType2.Iteration carries into the next iteration;
        // any other type gives null.
        val priceFloor = context.entryRouteFloor?.takeIf { it.type == BidType2.Iteration }
        // Here the bid is applied before prices are adjusted, while resolveCandidate adjusts first
        // and then applies the bid.
        val ctx2 = applyBid(context, priceFloor)
        val ctx3 = adjustPrices(ctx2, request.source, priceFloor)
        val ctx4 = ctx3.copy(
            loopIteration = context.loopIteration + 1,
        )

        val targetEvent = eventId
        val auctionDepth = context.countMatchingEvents() - 1
        val loopIteration = null
        val priceFloor1 = priceFloor
        val priceFloorMaxWithBid = if (priceFloor1 != null) {
            val minEcpm = context.priceFloor
            val maxEcpm = context.maxEcpm()
            BidCalculator.calculate(priceFloor1, minEcpm, maxEcpm)
        } else {
            null
        }
        // The unit records itself as its output, since the auction stays on this unit for another
        // iteration.
        recorder.registerUnitFinished(
            targetEvent = unitsById.getValue(targetEvent).id,
            auctionDepth = auctionDepth,
            loopIteration = loopIteration,
            priceFloor = priceFloorMaxWithBid,
            outputValue = UnitTarget(eventId),
        )
        val ctx5 = ctx4.appendPath(event.id)
        return Resolution(ctx5, EnteringRound(event))
    }

    /**
     * A null candidate ends in NoCase without recording. Otherwise the config is recorded, and a
     * target naming this same unit re-enters the round with the loop iteration raised by one and
     * the config's floor saved as entryRouteFloor; any other target goes to the fallback.
     */
    private fun resolveCandidate(context: ExecutionContext, candidate: GotoConfig?, request: ResolveRequest): Resolution {
        if (candidate == null) {
            return Resolution(context, NoCase)
        }
        val event = request.event
        val eventId = event.id
        val targetEvent = eventId
        val auctionDepth = context.countMatchingEvents() - 1
        val loopIteration = null
        val priceFloor = candidate.priceFloor
        val priceFloorMaxWithBid = if (priceFloor != null) {
            val minEcpm = context.priceFloor
            val maxEcpm = context.maxEcpm()
            BidCalculator.calculate(priceFloor, minEcpm, maxEcpm)
        } else {
            null
        }
        recorder.registerUnitFinished(
            targetEvent = unitsById.getValue(targetEvent).id,
            auctionDepth = auctionDepth,
            loopIteration = loopIteration,
            priceFloor = priceFloorMaxWithBid,
            outputValue = candidate.gotoTarget,
        )
        val callback = (candidate.gotoTarget as? UnitTarget)?.unitId
        return if (callback == eventId) {
            val ctx1 = adjustPrices(context, request.source, candidate.priceFloor)
            val ctx2 = applyBid(ctx1, candidate.priceFloor)
            val ctx3 = ctx2.copy(
                loopIteration = ctx1.loopIteration + 1,
                entryRouteFloor = candidate.priceFloor,
            )
            val ctx4 = ctx3.appendPath(event.id)
            Resolution(ctx4, EnteringRound(event))
        } else {
            // The fallback gets the context unchanged, without the price adjustments made on the
            // looping branch.
            fallback.resolveTrigger(context, candidate.gotoTarget, candidate.priceFloor)
        }
    }

}
