/*
 * Turns a finished round event into the next execution step. The zone is looked up by the
 * formatted event id, and the evaluation's completeness, the round outcome and any stop mode pick
 * which of its outputs applies. Each chosen output appends a RoundRecord to the event recorder's
 * log. The step then either re-enters the same round with the round index raised by one
 * (StepAction.Move) or hands the output's target to the fallback RuleResolver. A missing zone or
 * output gives StepAction.None with the context unchanged.
 */
package io.bidmachine.plus.mediation

/**
 * Resolves the step that follows a finished round: picks the zone rule that
 * matches the round outcome, records a `RoundRecord` for it and either moves
 * back into the same round or hands the rule's target to [RuleResolver].
 */
internal class StateTransitionResolver(
    zones: AdPayload,
    private val fallback: RuleResolver,
    private val eventRecorder: EventRecorder,
) {
    /**
     * When several zones share a key, putIfAbsent keeps the first one.
     */
    private val zoneByKey = buildMap {
        zones.zones().forEach { putIfAbsent(it.key, it) }
    }
    private val dependencyGraph = buildGraph(zones)

    fun resolve(
        context: ExecutionContext,
        event: RoundEvent,
        evaluation: RuleEvaluation,
    ): StepResult {
        val zone = zoneByKey[format(event.id)]
        // Before the evaluation completes, an output is followed only if its target cannot lead
        // back to this round through the dependency graph; otherwise the step does nothing.
        if (!evaluation.isComplete) {
            val output = if (event.outcome is FillOutcome) zone?.onFill else zone?.onNoFill
            val targetKey = (output?.target as? StringValue)?.value
            val reached = targetKey != null && reaches(targetKey, format(event.id))
            if (output != null && !reached) {
                val key = format(event.id)
                // Records store the index one below what ContextHelpers.roundIndex returns, so 3
                // is stored as 2.
                val index = ContextHelpers.roundIndex(context) - 1
                val computed = output.timing?.let {
                    TimingCalculator.compute(it, context.baseValue, ContextHelpers.timeBase(context))
                }
                eventRecorder.log.records += RoundRecord(
                    id = zoneByKey.getValue(key).id,
                    roundIndex = index,
                    targetRoundKey = output.target,
                    isSuccess = null,
                    floorVector = null,
                    computedAtMs = computed,
                    timestampMs = System.currentTimeMillis(),
                )
                // Delegation gets the unchanged context; the outcome is not recorded on this path.
                return fallback.resolveReference(context, output.target, output.timing)
            }
            return StepResult(context, StepAction.None, null)
        }
        val stopMode = evaluation.stopMode
        // A complete evaluation without a stop mode on a looping zone repeats the round. The
        // record targets the round itself, only an Iteration-kind timing is carried over, and the
        // round index grows by one.
        if (stopMode == null && zone?.loop != null) {
            val iterationTiming = context.timing?.takeIf { it.kind == TimingKind.Iteration }
            val key = format(event.id)
            val selfKey = format(event.id)
            val selfTarget = StringValue(selfKey)
            val index = ContextHelpers.roundIndex(context) - 1
            val computed = iterationTiming?.let {
                TimingCalculator.compute(it, context.baseValue, ContextHelpers.timeBase(context))
            }
            eventRecorder.log.records += RoundRecord(
                id = zoneByKey.getValue(key).id,
                roundIndex = index,
                targetRoundKey = selfTarget,
                isSuccess = null,
                floorVector = null,
                computedAtMs = computed,
                timestampMs = System.currentTimeMillis(),
            )
            val next = ContextHelpers.withTiming(context, iterationTiming)
            val recorded = ContextHelpers.recordOutcome(next, event.outcome, iterationTiming)
                .copy(roundIndex = context.roundIndex + 1)
            return StepResult(
                ContextHelpers.setRound(recorded, format(event.id)),
                StepAction.Move(event.id),
                null,
            )
        }
        // A fill takes the onFill output even when a stop mode is set.
        if (event.outcome is FillOutcome) {
            return resolveStep(context, zone?.onFill, event)
        }
        if (stopMode != null) {
            var ctx: ExecutionContext = context
            val last = context.outcomes.lastOrNull()
            // A trailing no-fill outcome is replaced by a copy marked Stopped with the stop mode,
            // so the stop path sees why the round ended.
            if (last is NoFillOutcome) {
                ctx = context.copy(
                    outcomes = context.outcomes.dropLast(1) + last.copy(outcome = RoundOutcome.Stopped, stopMode = stopMode),
                )
            }
            return resolveStep(ctx, zone?.onStopNoFill, event)
        }
        return resolveStep(context, zone?.onNoFill, event)
    }

    /**
     * The record is written before branching, so it exists whether the step stays or delegates.
     * getValue finds the key because a non-null output can only come from that zone.
     */
    private fun resolveStep(
        context: ExecutionContext,
        output: RoundOutput?,
        event: RoundEvent,
    ): StepResult {
        if (output == null) {
            return StepResult(context, StepAction.None, null)
        }
        val key = format(event.id)
        val index = ContextHelpers.roundIndex(context) - 1
        val computed = output.timing?.let {
            TimingCalculator.compute(it, context.baseValue, ContextHelpers.timeBase(context))
        }
        eventRecorder.log.records += RoundRecord(
            id = zoneByKey.getValue(key).id,
            roundIndex = index,
            targetRoundKey = output.target,
            isSuccess = null,
            floorVector = null,
            computedAtMs = computed,
            timestampMs = System.currentTimeMillis(),
        )
        val targetKey = (output.target as? StringValue)?.value
        // A target equal to the current round key keeps execution in this round, with the output's
        // timing and the index plus one. Any other target, including a non-string one, goes to the
        // fallback with the original context.
        return if (targetKey == format(event.id)) {
            val updated = ContextHelpers.recordOutcome(context, event.outcome, output.timing)
            val advanced = ContextHelpers.withTiming(updated, output.timing)
                .copy(timing = output.timing, roundIndex = updated.roundIndex + 1)
            StepResult(
                ContextHelpers.setRound(advanced, format(event.id)),
                StepAction.Move(event.id),
                null,
            )
        } else {
            fallback.resolveReference(context, output.target, output.timing)
        }
    }

    /**
     * Breadth-first search over the dependency edges. The visited set stops cycles, and a start
     * equal to the target returns true at once.
     */
    private fun reaches(start: String, target: String): Boolean {
        val visited = linkedSetOf<String>()
        val queue = ArrayDeque(listOf(start))
        while (queue.isNotEmpty()) {
            val key = queue.removeFirst()
            if (key == target) return true
            if (visited.add(key)) {
                queue.addAll(dependencyGraph.edges[key] ?: emptyList())
            }
        }
        return false
    }
}
