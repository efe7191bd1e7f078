package io.bidmachine.plus.mediation

import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

/**
 * Walks an auction tree. It starts at the gate whose `from` is "START", else at the first round;
 * after a round it follows the round's output condition (on_fill, on_no_fill, on_stop_no_fill, or
 * the loop while no stop condition is met); a gate tries its match cases in order, then its
 * default case. A route to END, to an unknown node, or with no target ends the walk.
 */
internal class TreeCursor(private val tree: Tree) {

    /**
     * Keyed by round id in tree order. putIfAbsent keeps the first round of a repeated id, and the
     * first entry is the fallback start.
     */
    private val rounds = LinkedHashMap<String, Round>().apply {
        tree.rounds.forEach { putIfAbsent(RoundOutputUtils.getId(it), it) }
    }

    // The first output condition of a round wins, as the first gate of an id does.
    private val outputs = HashMap<String, RoundOutputCondition>().apply {
        tree.conditions.filterIsInstance<RoundOutputConditionValue>().forEach { putIfAbsent(it.value.from, it.value) }
    }

    /**
     * Because this is a HashMap, when several gates start from START any one of them may be
     * picked.
     */
    private val gates = HashMap<String, GateCondition>().apply {
        tree.conditions.filterIsInstance<GateConditionValue>().forEach { putIfAbsent(it.value.id, it.value) }
    }

    /**
     * effect names the work execute does before the next transition: a round, a rule, stop
     * conditions, or nothing.
     */
    private class Transition(val state: MediationState, val context: ExecutionContext, val effect: Any? = null)

    /**
     * The walk has ended; the context it ends with keeps the last round's result.
     */
    private object Finished : MediationState

    private fun end(context: ExecutionContext) = Transition(Finished, context)

    /**
     * Runs the walk; [publish] gets the context after every step, so a caller that times the walk
     * out still holds the results so far.
     */
    suspend fun execute(
        start: ExecutionContext,
        engine: AuctionOrchestrator,
        publish: (ExecutionContext) -> Unit,
    ): ExecutionContext {
        // The first transition does not read result; BeginState only fills the slot.
        var state: MediationState = StartingState.INSTANCE
        var result: RuleResult = BeginState.instance
        var context = start
        while (true) {
            // The loop yields between steps so it can be cancelled even when a run of gate steps
            // never suspends.
            yield()
            val step = transition(state, result, context)
            state = step.state
            context = step.context
            // The context is published before the end check, so the caller also gets the final
            // one.
            publish(context)
            if (state == Finished) return context
            result = when (val effect = step.effect) {
                is RunRound -> {
                    // The wait comes before a round runs, never after it.
                    loopDelay(effect.round, context)
                    val outcome = engine.runRound(effect.round, tree.globals, context)
                    engine.logResult(outcome)
                    RoundFinished(outcome)
                }
                is EvaluateRule -> RuleEvaluated(engine.evaluateRule(effect.rule))
                is EvaluateStops -> engine.evaluateStops(effect.stops, context)
                else -> BeginState.instance
            }
        }
    }

    private fun transition(state: MediationState, result: RuleResult, context: ExecutionContext): Transition =
        when {
            state is StartingState -> {
                val startGate = gates.values.firstOrNull { it.from == START }
                val firstRound = rounds.values.firstOrNull()
                when {
                    // A START gate takes precedence over the first round.
                    startGate != null -> resolveGate(EcpmUtils.addNote(context, startGate.id), startGate, 0)
                    firstRound != null -> enter(context, firstRound)
                    else -> end(context)
                }
            }
            state is EnteringRound -> Transition(RunningRound(state.round), context, RunRound(state.round))
            // A result that does not fit the current state ends the walk through the else branch.
            state is RunningRound && result is RoundFinished -> {
                // The result is recorded first, so the stop evaluation on the next step sees this
                // round's result.
                val updated = context.copy(results = context.results + result.result)
                val stops = outputs[idOf(state.round)]?.stopConditions
                if (stops != null) {
                    Transition(ResolvingRouting(state.round, result.result), updated, EvaluateStops(stops))
                } else {
                    // With no stop conditions nothing is ever met, so a round with a loop runs
                    // again and one without a loop leaves by on_fill or on_no_fill.
                    route(updated, state.round, result.result, StopsEvaluated(null, true))
                }
            }
            state is ResolvingRouting && result is StopsEvaluated -> route(context, state.round, state.result, result)
            state is EvaluatingGate && result is RuleEvaluated -> {
                // This lookup finds the gate: an EvaluatingGate is only built with ids taken from
                // gates.
                val gate = gates.getValue(state.gateId)
                if (result.matched) {
                    val case = gate.cases[state.caseIndex]
                    // A matched case is followed with from set to null, so it never counts as
                    // looping back to a round.
                    follow(context, Goto(case.goTo, case.priceFloor), null)
                } else {
                    resolveGate(context, gate, state.caseIndex + 1)
                }
            }
            else -> end(context)
        }

    /**
     * Picks the route after a round. With stop types that have no evaluator the loop can't be
     * judged, so the round simply exits on fill or no fill; a met stop or a round without a loop
     * exits too; otherwise the round runs again.
     */
    private fun route(context: ExecutionContext, round: Round, result: AdapterInfo, stops: StopsEvaluated): Transition {
        val roundId = idOf(round)
        val condition = outputs[roundId]
        if (!stops.loopUsable) {
            val exit = if (result is Fill) condition?.onFill else condition?.onNoFill
            // A plain exit back to the same round is not followed, so the round can't spin.
            if ((exit?.goto as? StringValue)?.value == roundId) return end(context)
            return follow(context, exit, round)
        }
        val met = stops.metType
        // A met stop and a missing loop both leave the round, and a Fill takes on_fill even when a
        // stop was met.
        if (met != null || condition?.loop == null) {
            return when {
                result is Fill -> follow(context, condition?.onFill, round)
                met != null -> {
                    // Only a trailing NoFill is relabelled Stopped with the met type; any other
                    // result stays as recorded.
                    val last = context.results.lastOrNull()
                    val stopped = if (last is NoFill) {
                        context.copy(results = context.results.dropLast(1) + last.copy(outcome = Outcome.Stopped, stopReason = met))
                    } else {
                        context
                    }
                    follow(stopped, condition?.onStopNoFill, round)
                }
                else -> follow(context, condition?.onNoFill, round)
            }
        }
        // Only an entry floor applied per iteration carries into the next pass of the loop.
        val entry = context.entryStep?.takeIf { it.per == PerUnit.Iteration }
        // The floor change is applied first, and pricing then works on the changed context.
        val priced = EcpmUtils.applyPricing(EcpmUtils.applyEcpmChange(context, entry), result, entry)
        // iteration is 0 on entering a round and goes up by 1 with each repeat; the round id is
        // noted again for every pass.
        return Transition(EnteringRound(round), EcpmUtils.addNote(priced.copy(iteration = context.iteration + 1), roundId))
    }

    /**
     * Follows [goto] from [from] (null when leaving a gate): a round is entered, a gate evaluated;
     * the route's price floor changes the floor first. Going back to the same round loops it with
     * that floor as its entry floor.
     */
    private fun follow(context: ExecutionContext, goto: Goto?, from: Round?): Transition {
        // A route without a string target ends the walk, and its price floor is not applied.
        val id = (goto?.goto as? StringValue)?.value ?: return end(context)
        val floored = EcpmUtils.applyEcpmChange(context, goto.priceFloor)
        return when (val target = resolve(id)) {
            is GotoRound -> {
                // resolve only returns GotoRound for ids that are in rounds, so this lookup finds
                // the round.
                val round = rounds.getValue(target.roundId)
                // A route back to the same round keeps counting iterations and stores the route's
                // floor as entryStep, so later passes apply it per iteration.
                if (from != null && idOf(from) == target.roundId) {
                    // last() cannot fail here: from is set only after a round, and that round's
                    // result was already appended.
                    val looped = EcpmUtils.applyPricing(floored, context.results.last(), goto.priceFloor)
                    Transition(EnteringRound(round), EcpmUtils.addNote(looped.copy(iteration = context.iteration + 1, entryStep = goto.priceFloor), id))
                } else {
                    // Entering any other round resets iteration to 0 and clears entryStep.
                    enter(floored, round)
                }
            }
            is GotoGate -> {
                val gate = gates.getValue(target.gateId)
                resolveGate(EcpmUtils.addNote(floored, gate.id), gate, 0)
            }
            else -> end(floored)
        }
    }

    private fun resolve(id: String): Any? = when {
        // A round id takes precedence over a gate with the same id.
        rounds.containsKey(id) -> GotoRound(id)
        gates.containsKey(id) -> GotoGate(id)
        else -> null
    }

    private fun enter(context: ExecutionContext, round: Round): Transition =
        Transition(EnteringRound(round), EcpmUtils.addNote(context.copy(iteration = 0, entryStep = null), idOf(round)))

    /**
     * Evaluates the cases of [gate] from [index] on: the next case with a match rule is asked;
     * when none is left the default case is taken, and without one the walk ends.
     */
    private fun resolveGate(context: ExecutionContext, gate: GateCondition, index: Int): Transition {
        val cases = gate.cases
        for (i in index until cases.size) {
            // Cases without a match rule are passed over here, so the default case is only reached
            // after every rule has failed.
            val rule = cases[i].match ?: continue
            return Transition(EvaluatingGate(gate.id, i), context, EvaluateRule(rule))
        }
        // The first default case is taken, wherever it stands in the list.
        val default = cases.firstOrNull { it.defaultValue == true } ?: return end(context)
        return follow(context, Goto(default.goTo, default.priceFloor), null)
    }

    /**
     * A loop waits before each repeat: fixed loops by frequency_ms, others by delays_ms once the
     * first backoff_after repeats have run without a wait; 300 ms without delay fields.
     */
    private suspend fun loopDelay(round: Round, context: ExecutionContext) {
        // The first pass of a round never waits.
        if (context.iteration == 0) return
        val loop = outputs[idOf(round)]?.loop ?: return
        // Ordinal 0 is the fixed strategy; without frequency_ms it waits 300 ms.
        val delayMs: Long = if (loop.delayStrategy.ordinal == 0) {
            loop.frequencyMs?.toLong() ?: DEFAULT_DELAY_MS
        } else {
            val delays = loop.delaysMs.orEmpty()
            // A missing backoff_after means no repeat runs without a wait.
            val free = loop.backoffAfter ?: 0
            when {
                delays.isEmpty() -> DEFAULT_DELAY_MS
                // For example, with backoff_after 2 and delays [100, 500], iterations 1 and 2 wait
                // 0, iteration 3 waits 100, and iteration 4 and later wait 500.
                context.iteration <= free -> 0L
                else -> delays[minOf(context.iteration - free - 1, delays.lastIndex)].toLong()
            }
        }
        // A zero or negative delay skips the wait.
        if (delayMs > 0) delay(delayMs)
    }

    private fun idOf(round: Round): String = RoundOutputUtils.getId(round)

    private companion object {
        // A gate whose from equals this value starts the walk.
        const val START = "START"
        const val DEFAULT_DELAY_MS = 300L
    }
}
