/*
 * Turns an optional mediation action into the next mediation state. A null action begins, a round
 * action runs a stage and records its timing, a rule action compares a bidder-resolved field value
 * against the rule's value, and a stops action picks a winning stop condition through the
 * registered filters. Round stages are looked up by the keys "rtb" or "cpm". A missing stage gives
 * a Skipped outcome, and any thrown failure other than cancellation gives an Error outcome.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.log.TagLogger
import java.util.concurrent.CancellationException

internal class RoundRouter(
    private val sourceRegistry: SourceRegistry,
    private val bidderRegistry: BidderRegistry,
    private val filterRegistry: FilterRegistry,
    private val roundStore: ConcurrentAdRegistry,
    private val logger: TagLogger
) {

    suspend fun resolve(
        context: ExecutionContext,
        action: RoundAction?,
        settings: GlobalSettings
    ): MediationState =
        when (action) {
            null -> BeginState
            is RunRoundAction -> {
                val update = recordRound(context, action.round, settings)
                logResult(update)
                RoundFinished(update)
            }

            is EvaluateRule -> evaluateRule(context, action.rule)

            is EvaluateStops -> selectCandidate(context, action.stops)
        }

    private suspend fun evaluateRule(
        context: ExecutionContext,
        rule: MatchRule
    ): RuleEvaluation {
        val adType = rule.ruleField.key
        // When no bidder is registered for the field key, a DefaultBidder built from that same key
        // resolves the value.
        val bidder = bidderRegistry.entries[adType] ?: DefaultBidder(rule.ruleField.key)
        val fieldValue = bidder.resolveValue(rule)
        val fieldRaw = fieldValue.toRaw()

        val matches = when (rule.operator) {
            MatchOperator.IN,
            MatchOperator.NIN -> {
                val candidates = when (val ruleValue = rule.ruleValue) {
                    is SingleRuleValue -> listOf(ruleValue.value)
                    is ListRuleValue -> ruleValue.values
                }
                val rawCandidates = candidates.map { it.toRaw() }
                if (rule.operator == MatchOperator.IN) {
                    // A null result from ValueMatcher counts as no match. For example, candidates
                    // [1, 2] against field value 2 give true.
                    rawCandidates.any { ValueMatcher.match(it, fieldRaw) == true }
                } else {
                    // Holds only when at least one candidate was comparable and none of them matched
                    val results = rawCandidates.mapNotNull { ValueMatcher.match(it, fieldRaw) }
                    results.isNotEmpty() && results.none { it }
                }
            }

            MatchOperator.EQ,
            MatchOperator.NE -> {
                val candidates = when (val ruleValue = rule.ruleValue) {
                    is SingleRuleValue -> listOf(ruleValue.value)
                    is ListRuleValue -> ruleValue.values
                }
                // EQ and NE use exactly one candidate. A list with zero or several values gives
                // null, so both EQ and NE become false. NE holds only on an explicit false, so
                // values that cannot be compared fail both operators.
                val rawCandidate = candidates.singleOrNull()?.toRaw()
                val result = rawCandidate?.let { ValueMatcher.match(it, fieldRaw) }
                if (rule.operator == MatchOperator.EQ) result == true else result == false
            }

            else -> {
                val candidates = when (val ruleValue = rule.ruleValue) {
                    is SingleRuleValue -> listOf(ruleValue.value)
                    is ListRuleValue -> ruleValue.values
                }
                val rawCandidate = candidates.singleOrNull()?.toRaw()
                // Ordering operators need both sides to be numbers. Strings, booleans, null or a
                // multi-value candidate list give false. For example, field 5.0 with GT and
                // candidate 3 gives true.
                val currentNum = (fieldRaw as? Number)?.toDouble()
                val candidateNum = (rawCandidate as? Number)?.toDouble()
                if (currentNum != null && candidateNum != null) {
                    when (rule.operator) {
                        MatchOperator.GT -> currentNum > candidateNum
                        MatchOperator.GE -> currentNum >= candidateNum
                        MatchOperator.LE -> currentNum <= candidateNum
                        MatchOperator.LT -> currentNum < candidateNum
                        else -> false
                    }
                } else {
                    false
                }
            }
        }

        return RuleEvaluation(
            matches = matches,
            fieldValue = fieldValue
        )
    }

    private suspend fun recordRound(
        context: ExecutionContext,
        event: MediationEvent,
        settings: GlobalSettings
    ): AdUnitUpdate {
        // The start time is taken before the round runs, so the recorded span includes the stage's
        // execution.
        val startedAt = System.currentTimeMillis()
        val update = runRound(context, event, settings)
        // Stats are appended only if the store holds an entry for this traversal id. Otherwise the
        // update is returned without any record. The response time is left null here.
        val contract = roundStore.registry[context.traversalId]
        if (contract != null) {
            val finishedAt = System.currentTimeMillis()
            contract.adUnitList.items.add(
                RoundStats(
                    roundId = update.roundId,
                    outcome = update.outcome,
                    attemptCount = context.countMatchingEvents(),
                    path = context.joinPath(),
                    startedAt = startedAt,
                    finishedAt = finishedAt,
                    responseAt = null
                )
            )
        }
        return update
    }

    private suspend fun runRound(
        context: ExecutionContext,
        event: MediationEvent,
        settings: GlobalSettings
    ): AdUnitUpdate {
        val roundType = when (event) {
            is RtbEvent -> "rtb"
            is CpmEvent -> "cpm"
        }
        val stage = sourceRegistry.entries[roundType] ?: run {
            logger.d { describeMiss(event) }
            // Returns from runRound itself, not just from the run block, with a Skipped outcome
            // for the event id.
            return NoFillOutcome(event.getEventId(), OutcomeType.Skipped)
        }
        return try {
            stage.execute(context, event.withPriority(settings))
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (throwable: Throwable) {
            logger.e(throwable = throwable)
            NoFillOutcome(
                roundId = event.getEventId(),
                outcome = OutcomeType.Error,
                cause = throwable
            )
        }
    }

    private suspend fun selectCandidate(
        context: ExecutionContext,
        stops: StopConditions
    ): StopsEvaluated {
        // Conditions are split by whether a filter is registered for their type key. Unknown
        // conditions are never evaluated.
        val (known, unknown) = stops.conditions.fastPartition { filterRegistry.entries[it.type.key] != null }
        // With no known conditions there is no winner, and the stop filters are kept.
        if (known.isEmpty()) {
            return StopsEvaluated(
                winnerKind = null,
                removeStopFilters = false
            )
        }

        suspend fun isEligible(condition: StopCondition): Boolean {
            val filter = filterRegistry.entries[condition.type.key] ?: return false
            return filter.matches(context, condition)
        }

        val winnerType = when (stops.mode) {
            // ANY checks known conditions in order and stops at the first eligible one. ALL
            // requires every known condition to pass and then reports the first one. For example,
            // known [A, B] under ALL with both passing gives A's type.
            MatchMode.ANY -> known.firstOrNull { isEligible(it) }
            MatchMode.ALL -> if (known.all { isEligible(it) }) known.first() else null
        }
        // Stop filters are removed only when every condition had a registered filter.
        return StopsEvaluated(
            winnerKind = winnerType?.type,
            removeStopFilters = unknown.isEmpty()
        )
    }

    /**
     * Unwraps the calculated wrapper types to plain values, which are then used by ValueMatcher
     * and the numeric comparisons.
     */
    private fun FieldValue?.toRaw(): Any? =
        when (this) {
            null -> null
            is CalculatedDouble -> value
            is StringValue2 -> value
            is CalculatedBoolean -> value
        }

    private fun logResult(update: AdUnitUpdate) {
        // Only no-fill outcomes are logged. Other updates pass silently, and a stored cause is
        // also logged as an error.
        when (update) {
            is NoFillOutcome -> {
                logger.d { describeResolved(update) }
                update.cause?.let { logger.e(throwable = it) }
            }
        }
    }

    companion object {

        internal fun describeResolved(update: AdUnitUpdate): String =
            "round: event=resolved roundId=${update.roundId} outcome=${update.outcome.value}"

        internal fun describeMiss(event: MediationEvent): String {
            val roundType = when (event) {
                is RtbEvent -> "rtb"
                is CpmEvent -> "cpm"
            }
            return "registry: event=miss type=round roundType=$roundType"
        }
    }
}
