/*
 * Runs an auction as a loop over AuctionMode steps that ends only on StopStep. Each pass asks the
 * TransitionResolver for the next step from the current step and the status left by the previous
 * action, stores the new step and context, waits if a round is being retried, then performs the
 * transition's action, whose status feeds the next pass. The RuntimeContext is shared through
 * contextRef and written before any action runs, so runRound and executeOutput read the updated
 * context. Any step and status pair with no matching branch ends the loop.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.delay
import kotlinx.coroutines.yield
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds

internal class AuctionRunner(
    private val engine: TransitionResolver,
    private val contextRef: Ref.ObjectRef<RuntimeContext>,
    private val handler: AuctionOrchestrator,
    private val config: Tree,
    private val delayMap: LinkedHashMap<String, RoundOutputCondition>,
) {

    suspend fun run() {
        var currentState: AuctionMode = AuctionMode.StartingState
        var pendingResult: AuctionStatus = AuctionStatus.RuleResultNone

        while (currentState !is AuctionMode.StopStep) {
            // Suspends once per pass, so cancellation of the calling coroutine is seen between
            // steps.
            yield()
            val ctx = contextRef.element

            // Pick the next step from the current one and the result of the last action
            val transition = when {
                currentState is AuctionMode.StartingState -> {
                    // Throws if the tree has no block keyed START.
                    val startBlock = engine.tree.blocks().first { it.key == "START" }
                    val startId = startBlock.id
                    engine.resolveState(startId, 0, ctx.enterBlock(startId))
                }

                // A matched rule follows the step stored at its index to that step's target block
                // and index; an unmatched one moves on to the next index of the same block.
                currentState is AuctionMode.RuleStep && pendingResult is AuctionStatus.RuleResult ->
                    if (pendingResult.matched) {
                        val target = engine.blocksById.getValue(currentState.blockId).steps[currentState.index]
                        engine.resolveState(target.blockId, target.index, ctx)
                    } else {
                        engine.resolveState(currentState.blockId, currentState.index + 1, ctx)
                    }

                currentState is AuctionMode.RunningRound -> {
                    val round = currentState.round
                    Transition(AuctionMode.AwaitingRound(round), ctx, TransitionAction.RunRound(round))
                }

                currentState is AuctionMode.AwaitingRound && pendingResult is AuctionStatus.RoundCompleted -> {
                    val round = currentState.round
                    val roundResult = pendingResult.result
                    // Appends this round's result to those already gathered in the context.
                    val updated = ctx.copy(results = ctx.results + roundResult)
                    val finished = AuctionMode.RoundFinished(round, roundResult)
                    val condition = engine.outputConditions[round.id]
                    val output = condition?.output
                    if (output != null) {
                        Transition(finished, updated, TransitionAction.ExecuteOutput(output))
                    } else {
                        // With no output to run, the output is resolved at once; the flag is true
                        // when the round has no delay configured.
                        engine.resolveOutput(finished, AuctionStatus.OutputEvaluated(null, condition?.delay == null), updated)
                    }
                }

                currentState is AuctionMode.RoundFinished && pendingResult is AuctionStatus.OutputEvaluated ->
                    engine.resolveOutput(currentState, pendingResult, ctx)

                else -> Transition(AuctionMode.StopStep, ctx, null)
            }

            currentState = transition.step
            contextRef.element = transition.context

            // Wait before re-running a round; backoff steps apply once the free attempts are used up
            val running = transition.step as? AuctionMode.RunningRound
            // Attempt 0 never waits.
            if (running != null && transition.context.attempt != 0) {
                val delayConfig = delayMap[running.round.id]?.delay
                if (delayConfig != null) {
                    val delayMs: Long = when (delayConfig.mode.ordinal) {
                        0 -> delayConfig.fixedMs?.toLong() ?: 300L
                        1 -> {
                            val attempt = transition.context.attempt
                            val steps = delayConfig.stepsMs ?: emptyList()
                            val freeAttempts = delayConfig.freeAttempts ?: 0
                            if (steps.isNotEmpty()) {
                                if (attempt <= freeAttempts) {
                                    0L
                                } else {
                                    // Example: steps [100, 200, 400] and freeAttempts 1 give 0 ms
                                    // for attempt 1, 100 for attempt 2, 200 for attempt 3 and 400
                                    // from attempt 4 on, since the index is capped at the last
                                    // step.
                                    steps[minOf(attempt - freeAttempts - 1, steps.lastIndex)].toLong()
                                }
                            } else {
                                300L
                            }
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // Zero or negative values skip the wait.
                    if (delayMs > 0L) delay(delayMs.milliseconds)
                }
            }

            pendingResult = when (val action = transition.action) {
                is TransitionAction.EvaluateRule -> {
                    val rule = action.rule
                    // Rule types with no registered evaluator fall back to
                    // UnsupportedRuleEvaluator.
                    val evaluator = (handler.ruleEvaluators as RuleEvaluatorRegistry).evaluators[rule.definition.type]
                        ?: UnsupportedRuleEvaluator(rule.definition.type)
                    AuctionStatus.RuleResult(evaluator.evaluate(rule))
                }

                is TransitionAction.RunRound -> {
                    val roundResult = handler.runRound(action.round, config.requestSettings, contextRef.element)
                    handler.recordResult(roundResult)
                    AuctionStatus.RoundCompleted(roundResult)
                }

                is TransitionAction.ExecuteOutput -> handler.executeOutput(action.output, contextRef.element)

                null -> AuctionStatus.RuleResultNone
            }
        }
    }
}
