/*
 * Walks a tree of gates and rounds. resolveGate picks the next case of a gate. resolveTrigger
 * turns a case target into either entering a round or recursing into another gate. Cases with a
 * rule are not applied here: they come back as an EvaluateRule action, paired with an
 * EvaluatingGate state that holds the case index. A default case is applied directly. It is logged
 * as an EventRecord in the shared session's condition registry, then its target is followed.
 */
package io.bidmachine.plus.mediation

internal class GateEvaluator(
    private val gateConfig: AdTree,
    private val statsRecorder: AuctionSession,
) {
    /**
     * Gates are keyed by id; associateBy keeps the last gate when ids repeat.
     */
    private val gatesById = GateConditions.collect(gateConfig).associateBy { it.id }
    /**
     * Rounds are keyed by event id. The getValue in resolveTrigger cannot miss, because GotoRound
     * is only built after a matching event id is found.
     */
    private val floorsByKey = gateConfig.events.associateBy { MediationEventUtils.getEventId(it) }

    /**
     * Throws if gateId is unknown. Example: with cases [ruleA, default without rule, ruleB] and
     * startIndex 1, index 1 is skipped and index 2 is returned as EvaluateRule. With startIndex 3
     * the default case is applied. If there is no default, the result is NoCase.
     */
    fun resolveGate(context: ExecutionContext, gateId: String, startIndex: Int): Resolution {
        val cases = gatesById.getValue(gateId).cases
        // Indices before startIndex and cases without a rule yield null, so the scan moves past
        // them.
        return cases.indices.firstNotNullOfOrNull { index ->
            if (index >= startIndex) {
                val rule = cases[index].rule
                if (rule != null) {
                    Resolution(context, EvaluatingGate(gateId, index), EvaluateRule(rule))
                } else {
                    null
                }
            } else {
                null
            }
        }
            ?: cases.firstOrNull { it.isDefault == true }
                ?.let { applyCase(context, gateId, it, null) }
            ?: Resolution(context, NoCase, null)
    }

    /**
     * The bid is applied to the context first. A GotoEnd target ends with NoCase. A string that
     * names an event enters that round, and any other string is taken as a gate id.
     */
    fun resolveTrigger(context: ExecutionContext, target: ConditionGoto, bid: Bid?): Resolution {
        val withBid = applyBid(context, bid)
        return when (
            val trigger = when (target) {
                is GotoEnd -> NoTrigger
                is StringValue ->
                    if (gateConfig.events.any { MediationEventUtils.getEventId(it) == target.value }) {
                        GotoRound(target.value)
                    } else {
                        GateRoute(target.value)
                    }
            }
        ) {
            is GotoRound -> {
                // previousEcpm is cleared when entering a round, and the round's event id is
                // appended to the path.
                val resetContext = withBid.copy(previousEcpm = null)
                val value = floorsByKey.getValue(trigger.roundId)
                Resolution(
                    appendPath(resetContext, MediationEventUtils.getEventId(value)),
                    EnteringRound(value),
                    null,
                )
            }

            is GateRoute -> gatesById[trigger.gateId]?.let { gate ->
                val gateContext = appendPath(withBid, gate.id)
                // A known gate is resolved from its first case. An unknown gate id gives NoCase
                // rather than throwing.
                resolveGate(gateContext, gate.id, 0)
            } ?: Resolution(withBid, NoCase, null)

            NoTrigger -> Resolution(withBid, NoCase, null)
            else -> Resolution(withBid, NoCase, null)
        }
    }

    /**
     * Records the chosen case, then follows its target. The recursion can pass through several
     * gates before it stops at a round, a rule or NoCase.
     */
    private fun applyCase(
        context: ExecutionContext,
        gateId: String,
        gateCase: GateCase,
        calculatedValue: CalculatedValue?,
    ): Resolution {
        // Zero-based index of this visit of the gate along the current tree path
        val visitIndex = context.treePath.count { it == gateId } - 1
        val target = gateCase.target
        val bid = gateCase.bid
        // A bid value is only computed when the case carries a bid.
        val bidValue = if (bid != null) BidCalculator.calculate(bid, context.priceFloor, maxEcpm(context)) else null
        val record = EventRecord(gateId, visitIndex, target, calculatedValue, bidValue, System.currentTimeMillis())
        // The record is added before the target is followed, so records appear in visit order.
        statsRecorder.conditionRegistry.events.add(record)
        return resolveTrigger(context, target, bid)
    }
}
