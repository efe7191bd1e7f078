/*
 * Runs one ad auction over a decision tree. startAuction turns away disabled or invalid trees.
 * runAuction stores the tree's cache settings for the placement, builds the starting
 * ExecutionContext and lets a TreeCursor walk the tree under the tree-wide timeout, handing it
 * this orchestrator, whose runRound, evaluateRule and evaluateStops look up handlers, match-rule
 * matchers and stop evaluators by string key. The results in the last context the cursor published
 * decide the outcome. logWarnings only logs configuration that will be ignored or given a
 * fallback; it changes no state.
 */
package io.bidmachine.plus.mediation

import android.os.SystemClock
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.milliseconds

/**
 * The registries come in as specific registry types and are kept as HandlerRegistry fields, so
 * every lookup below goes through their entries map by key.
 */
internal class AuctionOrchestrator(
    handlers: RoundHandlerRegistry,
    matchRuleEvaluators: MatchRuleEvaluatorRegistry,
    stopEvaluators: StopEvaluatorRegistry,
    val logger: TagLogger,
    val placements: CacheSettingsStore,
    val resultSink: FillManager,
) {

    val handlers: HandlerRegistry<Step> = handlers
    val matchRuleEvaluators: HandlerRegistry<MatchRuleMatcher> = matchRuleEvaluators
    val stopEvaluators: HandlerRegistry<Condition> = stopEvaluators

    /**
     * Only NoFill results are logged; the cause, when present, is logged as an error after the
     * outcome line.
     */
    fun logResult(result: AdapterInfo) {
        if (result is NoFill) {
            logger.d { "Round ${result.roundId} resolved ${result.outcome.key}" }
            result.cause?.let { logger.e(throwable = it) }
        }
    }

    suspend fun startAuction(
        placementId: String,
        response: GetResponse,
        request: AuctionRequest,
    ): StartAdLoadResult {
        val tree = response.tree
        // Validation runs before the status check, but its error is only reported for enabled
        // trees, so a disabled invalid tree still returns the plain Failure().
        val error = runCatching { TreeValidator.validateTree(response) }.exceptionOrNull()
        if (tree.status != TreeStatus.Enabled) {
            logger.d { "Tree ${tree.treeId} is ${tree.status}: not executing" }
            return StartAdLoadResult.Failure()
        }
        if (error != null) {
            logger.e(throwable = error)
            return StartAdLoadResult.Failure(FailureReason.Error, error)
        }
        return runAuction(response.auctionId, tree, request)
    }

    suspend fun runAuction(
        auctionId: String,
        tree: Tree,
        request: AuctionRequest,
    ): StartAdLoadResult {
        val cache = tree.globals.cache
        // Settings are stored before the tree runs, so they stay even if the run fails; for
        // example a cacheSize of 25 is stored as 10, a missing one as 1, and a threshold of 1.4 as
        // 1.0.
        placements.put(
            request.placementId,
            CacheSettings(
                (cache?.cacheSize ?: 1).coerceIn(0, 10),
                (cache?.threshold ?: 1.0).coerceIn(0.0, 1.0),
                cache?.forceWaterfallLaunch ?: false,
            ),
            tree.treeVersion,
        )
        // The tree's own pricefloor wins over the request's, and the start time is taken from the
        // monotonic elapsedRealtime clock.
        var context = ExecutionContext(
            TreeEventContext(auctionId, tree.treeId, tree.treeVersion),
            tree.globals.pricefloor ?: request.pricefloor,
            emptyList(),
            SystemClock.elapsedRealtime(),
            emptyList(),
            request,
            null,
            0,
            emptyMap(),
        )
        logWarnings(tree)
        val cursor = TreeCursor(tree)
        val result = runCatching {
            // withTimeoutOrNull returns null on its own timeout instead of throwing, so a
            // timed-out walk lands in the success branch below and returns whatever fills were
            // gathered.
            withTimeoutOrNull(tree.globals.treeTimeoutMs.milliseconds) {
                // The cursor publishes the context after every step, so after a timeout it holds
                // the results gathered until then.
                cursor.execute(context, this@AuctionOrchestrator) { context = it }
            }
        }
        val cause = result.exceptionOrNull()
        return if (cause == null) {
            // Fills are ordered by price, highest first: prices 2.0, 5.0 and 3.5 come back as 5.0,
            // 3.5, 2.0.
            val fills = context.results.filterIsInstance<Fill>().map { it.fill }
            if (fills.isEmpty()) {
                StartAdLoadResult.Failure()
            } else {
                StartAdLoadResult.Filled(fills.sortedByDescending { it.price })
            }
        } else {
            // Fills gathered before the failure are handed back to the sink.
            context.results.filterIsInstance<Fill>().forEach {
                resultSink.release(it.fill)
            }
            // A cancellation caught by runCatching is turned into a Canceled result rather than
            // rethrown, and only other errors are logged.
            if (cause is CancellationException) {
                StartAdLoadResult.Failure(FailureReason.Canceled, cause)
            } else {
                logger.e(throwable = cause)
                StartAdLoadResult.Failure(FailureReason.Error, cause)
            }
        }
    }

    fun logWarnings(tree: Tree) {
        val gates = tree.conditions.filterIsInstance<GateConditionValue>().map { it.value }
        val rounds = tree.conditions.filterIsInstance<RoundOutputConditionValue>().map { it.value }
        // Only a default of true counts, so a null flag is not treated as a default case.
        gates.filter { gate -> gate.cases.count { it.defaultValue == true } > 1 }
            .forEach { gate ->
                logger.d { "Gate ${gate.id} carries duplicate default cases: first wins" }
            }

        // A Change step lacking a type or a direction is logged, and distinct keeps equal steps
        // shared by several cases to one line.
        val gateSteps = gates.flatMap { gate -> gate.cases.mapNotNull { it.priceFloor } }
        val roundSteps = rounds
            .flatMap { listOfNotNull(it.onFill, it.onNoFill, it.onStopNoFill) }
            .mapNotNull { it.priceFloor }
        (gateSteps + roundSteps)
            .filter { it.mode == EventType.Change && (it.type == null || it.direction == null) }
            .distinct()
            .forEach { step -> logger.d { "Unsupported floor step ignored: $step" } }

        // Strategy ordinal 0 is checked for a missing frequencyMs; every other strategy is checked
        // for a null or empty delaysMs list.
        rounds.mapNotNull { it.loop }
            .filter { loop ->
                if (loop.delayStrategy.ordinal == 0) loop.frequencyMs == null else loop.delaysMs.isNullOrEmpty()
            }
            .distinct()
            .forEach { loop ->
                val type = loop.delayStrategy
                logger.d { "Loop $type without delay fields: 300ms fallback" }
            }

        // Routings are counted per source round, so three routings from the same round give a
        // count of 3 and one log line.
        rounds.groupingBy { it.from }.eachCount()
            .filter { it.value > 1 }
            .keys
            .forEach { name -> logger.d { "Round $name carries duplicate routings: first wins" } }

        // Each stop type with no registered evaluator is logged once, however many conditions use
        // it.
        rounds.asSequence()
            .mapNotNull { it.stopConditions }
            .flatMap { it.conditions }
            .map { it.type.key }
            .filter { stopEvaluators.entries[it] == null }
            .distinct()
            .toList()
            .forEach { type ->
                logger.d { "Unsupported stop type $type: the loop ends after the iteration" }
            }

        // A country rule is logged when none of its expected values is a String.
        gates.flatMap { gate -> gate.cases.mapNotNull { it.match } }
            .filter { rule ->
                rule.ruleField.key == "country" && TargetingEvaluator.expectedValues(rule).none { it is String }
            }
            .distinct()
            .forEach { rule ->
                logger.d { "Match rule ${rule.ruleField.key} value form unsupported: not matched" }
            }

        // A token timeout equal to the round deadline also counts; with no round timeout, a token
        // timeout of 500 against a tree default of 500 is logged.
        tree.rounds.asSequence()
            .mapNotNull { (it as? RtbRoundResult)?.value }
            .filter { it.tokenTimeoutMs >= (it.roundTimeoutMs ?: tree.globals.defaultRoundTimeoutMs) }
            .forEach { round ->
                logger.d {
                    "Round ${round.id} token deadline ${round.tokenTimeoutMs}ms consumes its round deadline"
                }
            }
    }

    suspend fun runRound(
        round: Round,
        routing: Globals,
        context: ExecutionContext,
    ): AdapterInfo {
        // Only rtb and cpm rounds get a named handler key.
        val key = when (round) {
            is RtbRoundResult -> "rtb"
            is CpmRoundResult -> "cpm"
            else -> ""
        }
        val handler = handlers.entries[key]
        if (handler == null) {
            logger.d {
                "Registry miss: round " + when (round) {
                    is RtbRoundResult -> "rtb"
                    is CpmRoundResult -> "cpm"
                    else -> round
                }
            }
            // A missing handler gives a Skipped NoFill instead of throwing.
            return NoFill(RoundOutputUtils.getId(round), Outcome.Skipped)
        }
        return runCatching {
            handler.execute(RoundOutputUtils.withRoundNumber(round, routing), context)
        }.getOrElse { cause ->
            if (cause is CancellationException) {
                throw cause
            }
            logger.e(throwable = cause)
            NoFill(RoundOutputUtils.getId(round), Outcome.Error, cause)
        }
    }

    suspend fun checkEligible(
        entry: StopCondition,
        context: ExecutionContext,
    ): Boolean {
        // An unregistered type never matches, and a null answer from the evaluator counts as
        // false.
        val default = stopEvaluators.entries[entry.type.key] ?: return false
        return default.matches(entry, context) == true
    }

    /**
     * A rule whose field has no registered matcher never matches.
     */
    fun evaluateRule(rule: MatchRule): Boolean = matchRuleEvaluators.entries[rule.ruleField.key]?.matches(rule) == true

    // Only conditions with a registered evaluator take part; the decision
    // also reports whether every condition of the set was registered.
    suspend fun evaluateStops(
        stops: StopConditions,
        context: ExecutionContext,
    ): StopsEvaluated {
        val (registered, unregistered) = stops.conditions.partition {
            stopEvaluators.entries[it.type.key] != null
        }
        // With nothing registered, including an empty condition list, no stop type is reported and
        // the completeness flag is false.
        if (registered.isEmpty()) {
            return StopsEvaluated(null, false)
        }
        val matched = when (stops.mode) {
            // AnyOf reports the first registered condition, in list order, that matches. AllOf
            // stops at the first failing condition and, when all pass, reports the first
            // condition's type.
            StopMode.AnyOf -> registered.firstOrNull { checkEligible(it, context) }
            StopMode.AllOf -> if (registered.all { checkEligible(it, context) }) registered.first() else null
        }
        // The flag is true only when every condition in the set had an evaluator.
        return StopsEvaluated(matched?.type, unregistered.isEmpty())
    }
}
