package io.bidmachine.plus.mediation

import android.os.SystemClock
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.milliseconds

internal class AuctionOrchestrator(
    handlers: HandlerRegistry,
    settings: StopConditionRegistry,
    registry: StopTypeRegistry,
    val logger: TagLogger,
    val placements: PlacementRegistry,
    val resultSink: PlacementAttemptSink,
) : AuctionRunner {

    val handlers: Registry<RoundHandler> = handlers
    val settings: Registry<*> = settings
    val registry: Registry<StopEvaluator> = registry

    fun logResult(result: RoundResult) {
        if (result is RoundOutcome) {
            logger.d { "Round ${result.name} resolved ${result.status.key}" }
            result.cause?.let { logger.e(error = it) }
        }
    }

    override suspend fun startAuction(
        placementId: String,
        tree: MediationTree,
        request: AuctionRequest,
    ): StartAdLoadResult {
        val error = tree.validateMediationTree()
        // The status is checked before the validation error, so a disabled tree with an invalid
        // structure fails without logging that error.
        if (tree.status != TreeStatus.Enabled) {
            logger.d { "Tree ${tree.name} is ${tree.status.key}: not executing" }
            return StartAdLoadResult.Failure()
        }
        if (error != null) {
            logger.e(error = error)
            return StartAdLoadResult.Failure(FailureReason.Error, error)
        }
        return runAuction(placementId, tree, request)
    }

    suspend fun runAuction(
        placementId: String,
        tree: MediationTree,
        request: AuctionRequest,
    ): StartAdLoadResult {
        val cache = tree.globals.cache
        (placements as PlacementCacheStore).put(
            request.placementId,
            CachePreferences(
                size = (cache?.cacheSize ?: 1).coerceIn(0, 10),
                threshold = (cache?.threshold ?: 1.0).coerceIn(0.0, 1.0),
                allowFallback = cache?.forceWaterfallLaunch ?: false,
            ),
            tree.treeVersion,
        )
        var context = ExecutionContext(
            AuctionSession(placementId, tree.treeVersion, tree.name),
            tree.globals.pricefloor ?: request.pricefloor,
            emptyList(),
            SystemClock.elapsedRealtime(),
            emptyList(),
            request,
            null,
            0,
            emptyMap(),
        )
        val gates = tree.gateNodes()
        val rounds = tree.roundNodes()
        val roundsByName = rounds.associateBy { it.name }
        logWarnings(tree, gates, rounds)
        val cursor = TreeCursor(tree)
        // runCatching also catches CancellationException, so a cancelled auction returns Canceled
        // here instead of propagating the cancellation to the caller.
        val result = runCatching {
            // Only a thrown exception counts as a failure; when the tree timeout expires,
            // withTimeoutOrNull returns null and the fills collected so far are still returned as
            // Filled.
            withTimeoutOrNull(tree.globals.treeTimeoutMs.milliseconds) {
                // The context is reassigned only when execute returns, so after a timeout it still
                // holds the context from before execution and its results may be empty.
                context = cursor.execute(context, roundsByName, this@AuctionOrchestrator)
            }
        }
        val cause = result.exceptionOrNull()
        return if (cause == null) {
            val fills = context.results.filterIsInstance<RoundFill>().map { it.fill }
            if (fills.isEmpty()) {
                StartAdLoadResult.Failure()
            } else {
                // Fills are ordered by price from highest to lowest, so a 2.5 fill comes before a
                // 1.0 fill.
                StartAdLoadResult.Filled(fills.sortedByDescending { it.price })
            }
        } else {
            // Fills gathered before the failure are handed back to the sink.
            context.results.filterIsInstance<RoundFill>().forEach {
                (resultSink as FillReleaser).release(it.fill)
            }
            if (cause is CancellationException) {
                StartAdLoadResult.Failure(FailureReason.Canceled, cause)
            } else {
                logger.e(error = cause)
                StartAdLoadResult.Failure(FailureReason.Error, cause)
            }
        }
    }

    fun logWarnings(
        tree: MediationTree,
        gates: ArrayList<GateNode>,
        rounds: ArrayList<RoundNode>,
    ) {
        // Only isDefault == true counts, so a null flag is not treated as a default case.
        gates.filter { gate -> gate.cases.count { it.isDefault == true } > 1 }
            .forEach { gate ->
                logger.d { "Gate ${gate.name} carries duplicate default cases: first wins" }
            }

        val gateSteps = tree.gateNodes().flatMap { gate -> gate.cases.mapNotNull { it.floorStep } }
        val roundSteps = tree.roundNodes()
            .flatMap { listOfNotNull(it.primaryRule, it.secondaryRule, it.fallbackRule) }
            .mapNotNull { it.step }
        (gateSteps + roundSteps)
            .filter { it.kind == FloorStepKind.Change && (it.amount == null || it.bound == null) }
            .distinct()
            .forEach { step -> logger.d { "Unsupported floor step ignored: $step" } }

        rounds.mapNotNull { it.loop }
            .filter { loop ->
                when (loop.type) {
                    LoopType.Fixed -> loop.delay == null
                    LoopType.Variable -> loop.delays.isNullOrEmpty()
                }
            }
            .distinct()
            .forEach { loop ->
                val type = loop.type.key
                logger.d { "Loop $type without delay fields: 300ms fallback" }
            }

        rounds.groupingBy { it.name }.eachCount()
            .filter { it.value > 1 }
            .keys
            .forEach { name -> logger.d { "Round $name carries duplicate routings: first wins" } }

        rounds.asSequence()
            .mapNotNull { it.stops }
            .flatMap { it.conditions }
            .map { it.type.key }
            .filter { (registry as MapRegistry<StopEvaluator>).entries[it] == null }
            .distinct()
            .toList()
            .forEach { type ->
                logger.d { "Unsupported stop type $type: the loop ends after the iteration" }
            }

        gates.flatMap { gate -> gate.cases.mapNotNull { it.matchRule } }
            .filter { rule ->
                rule.kind == MatchRuleKind.Country && when (val value = rule.value) {
                    is SingleMatchValue -> listOf(value.operand)
                    is ListMatchValue -> value.operands
                }.none { it is TextOperand }
            }
            .distinct()
            .forEach { rule ->
                logger.d { "Match rule ${rule.kind.key} value form unsupported: not matched" }
            }

        tree.rounds.asSequence()
            .mapNotNull { (it as? RtbRound)?.config }
            .filter { it.tokenDeadlineMs >= (it.roundDeadlineMs ?: tree.globals.roundDeadlineMs) }
            .forEach { config ->
                logger.d {
                    "Round ${config.name} token deadline ${config.tokenDeadlineMs}ms consumes its round deadline"
                }
            }
    }

    suspend fun runRound(
        round: Round,
        routing: Routing,
        context: ExecutionContext,
    ): RoundResult {
        val key = when (round) {
            is RtbRound -> "rtb"
            is CpmRound -> "cpm"
        }
        val handler = (handlers as MapRegistry<RoundHandler>).entries[key]
        if (handler == null) {
            logger.d {
                "Registry miss: round " + when (round) {
                    is RtbRound -> "rtb"
                    is CpmRound -> "cpm"
                }
            }
            // A missing handler skips the round without throwing, so the remaining rounds still
            // run.
            return RoundOutcome(roundName(round), RoundStatus.Skipped)
        }
        return runCatching {
            handler.execute(applyRouting(round, routing), context)
        }.getOrElse { cause ->
            if (cause is CancellationException) {
                // Rethrowing keeps coroutine cancellation working; any other exception becomes an
                // Error outcome so the tree can carry on.
                throw cause
            }
            logger.e(error = cause)
            RoundOutcome(roundName(round), RoundStatus.Error, cause)
        }
    }

    suspend fun checkEligible(
        entry: StopCondition,
        context: ExecutionContext,
    ): Boolean {
        // A type with no registered evaluator never matches.
        val default = (registry as MapRegistry<StopEvaluator>).entries[entry.type.key] ?: return false
        return default.matches(entry, context)
    }

    // Only conditions with a registered evaluator take part; the decision
    // also reports whether every condition of the set was registered.
    suspend fun evaluateStops(
        stops: StopSet,
        context: ExecutionContext,
    ): StopDecision {
        val (registered, unregistered) = stops.conditions.partition {
            (registry as MapRegistry<StopEvaluator>).entries[it.type.key] != null
        }
        // With no registered conditions the result is "no match" and not fully registered,
        // whatever the mode.
        if (registered.isEmpty()) {
            return StopDecision(null, false)
        }
        val matched = when (stops.mode) {
            // For AnyOf, evaluation stops at the first matching condition, and that condition's
            // type is reported.
            StopMode.AnyOf -> registered.firstOrNull { checkEligible(it, context) }
            // For AllOf the first registered condition stands for the whole set; all() stops at
            // the first condition that fails.
            StopMode.AllOf -> if (registered.all { checkEligible(it, context) }) registered.first() else null
        }
        // A matched type can come with false here when some conditions had no evaluator and were
        // left out.
        return StopDecision(matched?.type, unregistered.isEmpty())
    }
}
