/*
 * Runs one mediation auction for a request against an auction tree and reports the outcome through
 * a MediationSession. runAuction rejects disabled or invalid trees at once; otherwise
 * runAuctionWithTimeout registers the placement schedule, loads a price and drives the
 * TreeNavigator and registry loop in runAuctionStep under the tree's timeout. That loop hands each
 * AdRequest state to a callback that stores it in a local variable, so bids gathered before a
 * timeout still form the result. Every path through runAuctionWithTimeout ends in completeSession,
 * which clears the request's tracker, pending and status entries; the cancellation and error paths
 * first release collected bids.
 */
package io.bidmachine.plus.mediation

import android.os.SystemClock
import io.bidmachine.plus.internal.log.TagLogger
import io.bidmachine.plus.mediation.auction.AuctionRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlin.time.Duration.Companion.milliseconds

internal class AuctionExecutor(
    private val registry: AuctionRunner2,
    private val logger: TagLogger,
    private val scheduler: PlacementScheduler,
    private val scope: JobScopeProvider,
    private val loader: AdLoader3,
    private val pendingStore: CacheRegistry,
    private val statusStore: StatusStore,
    private val trackers: SessionRegistry
) : AuctionEngineBase {
    override suspend fun runAuction(
        requestId: String,
        behavior: AuctionTree,
        request: AuctionRequest
    ): AuctionOutcome {
        val treeContext = TreeContext(requestId, behavior.abTestId, behavior.id)
        val validationIssue = AuctionValidator.validate(behavior)
        // Status is checked before validation, so a disabled tree that also fails validation is
        // logged as not executed and returns a plain FailureResult, not an Error.
        val blocked: FailureResult? = when {
            behavior.status != TreeStatus.Enabled -> {
                logger.d { "tree: event=not_executed treeId=${behavior.id} status=${behavior.status.value}" }
                FailureResult()
            }

            validationIssue != null -> {
                logger.e(throwable = validationIssue)
                FailureResult(AuctionStatus.Error, validationIssue)
            }

            else -> null
        }

        if (blocked == null) {
            return runAuctionWithTimeout(
                context = treeContext,
                behavior = behavior,
                request = request
            )
        }

        // A tree that is not executed still reports its outcome through a short-lived session.
        val session = pendingStore.createSession(treeContext, request.placementId)
        // The blocked outcome is reported with no winner and no steps, then the pendingStore entry
        // for requestId is dropped just as completeSession does.
        session.complete(blocked, null, emptyList())
        pendingStore.remove(requestId)
        return blocked
    }

    private suspend fun runAuctionWithTimeout(
        context: TreeContext,
        behavior: AuctionTree,
        request: AuctionRequest
    ): AuctionOutcome {
        val schedule = behavior.settings.schedule
        // Schedule values are clamped before registration: for example limit 15 becomes 10, and a
        // missing ratio becomes 1.0, while a missing schedule leaves scheduling disabled.
        scheduler.schedule(
            request.placementId,
            ScheduleConfig(
                (schedule?.limit ?: 1).coerceIn(0, 10),
                (schedule?.ratio ?: 1.0).coerceIn(0.0, 1.0),
                schedule?.enabled ?: false
            ),
            behavior.abTestId
        )

        val session = pendingStore.createSession(context, request.placementId)
        // The tree's own pricefloor takes precedence over the floor carried by the request.
        var current = AdRequest(
            treeContext = context,
            currentFloor = behavior.settings.pricefloor ?: request.pricefloor,
            executedRounds = emptyList(),
            auctionStartTime = SystemClock.elapsedRealtime(),
            orderedSteps = emptyList(),
            request = request,
            winner = null,
            stepIndex = 0,
            bidIdBySellerId = emptyMap(),
            outcome = null,
        )

        val result: AuctionOutcome = try {
            val price = loader.loadPrice(request.adType)
            // The start time is taken again after the price load, so the auction clock excludes
            // the time spent in loadPrice.
            current = current.copy(auctionStartTime = SystemClock.elapsedRealtime(), outcome = price)
            // The timeout covers only the step loop, not the price load. On timeout the block's
            // null result is discarded, and the partial state survives because the callback keeps
            // writing into current.
            withTimeoutOrNull(behavior.settings.timeoutMs.milliseconds) {
                runAuctionStep(current, behavior, session) { current = it }
            }
            // withTimeoutOrNull swallows only its own timeout; if the surrounding coroutine was
            // cancelled, this throws and reaches the cancellation branch below instead of building
            // a result.
            coroutineContext.ensureActive()
            // A bid still held by the tracker after the loop is appended once as a final step, so
            // it counts in the ranking.
            trackers.get(context.requestId)?.pollBid()?.let { entry ->
                current = current.copy(orderedSteps = current.orderedSteps + entry)
            }
            buildResult(current)
        } catch (e: CancellationException) {
            releaseBids(current)
            completeSession(current, session, FailureResult(AuctionStatus.Canceled, e))
            throw e
        } catch (e: Throwable) {
            releaseBids(current)
            logger.e(throwable = e)
            FailureResult(AuctionStatus.Error, e)
        }

        completeSession(current, session, result)
        return result
    }

    private fun releaseBids(request: AdRequest) {
        request.orderedSteps.filterIsInstance<BidEntry>().forEach { scope.release(it.bid) }
    }

    private fun completeSession(request: AdRequest, session: MediationSession, outcome: AuctionOutcome) {
        val requestId = request.treeContext.requestId
        trackers.remove(requestId)
        pendingStore.remove(requestId)
        statusStore.remove(requestId)
        // The session receives the winner resolved from the final state together with every
        // recorded step, including the tracker bid appended after the loop.
        session.complete(outcome, request.resolveWinner(), request.orderedSteps)
    }

    private fun buildResult(request: AdRequest): AuctionOutcome {
        val bids = request.orderedSteps.filterIsInstance<BidEntry>().map { it.bid }
        // With no BidEntry among the steps, for example after an immediate timeout, the outcome is
        // a plain FailureResult.
        if (bids.isEmpty()) {
            return FailureResult()
        }
        return RankedBidsResult(bids.sortedWith(BidComparator()))
    }

    private suspend fun runAuctionStep(
        initial: AdRequest,
        behavior: AuctionTree,
        session: MediationSession,
        onUpdate: (AdRequest) -> Unit
    ) {
        val rounds = TreeIndex.rounds(behavior)
        // distinctBy keeps the first round for each id, which matches the first_wins resolution
        // logged by logConfigIssues.
        val roundsById = rounds.distinctBy { it.id }.associateBy { it.id }
        logConfigIssues(behavior, TreeIndex.gates(behavior), rounds)
        val navigator = TreeNavigator(behavior, session)
        var request = initial
        var command: LoopCommand = StartCommand
        var stepResult: StepResult = IdleResult
        // Only a FinishCommand from the navigator ends the loop; a timeout or cancellation stops
        // it at one of its suspension points.
        while (command !is FinishCommand) {
            // Guarantees a suspension point on every iteration, so the timeout and cancellation
            // can take effect even if no other call suspends.
            yield()
            val transition = navigator.advance(request, command, stepResult)
            command = transition.next
            request = transition.state
            // Each new state is published before the action runs, so a timeout during execute
            // leaves current holding that state.
            onUpdate(request)
            (command as? RouteCommand)?.let { awaitRoundDelay(request, it.target, roundsById) }
            // The step result is fed into the next advance call. For a completed round, the copy
            // with its event appended is only published through onUpdate; the loop's own request
            // is left as the navigator returned it.
            stepResult = registry.execute(request, transition.action, behavior.settings)
            (stepResult as? RoundCompleted)?.let { completed ->
                onUpdate(request.copy(orderedSteps = request.orderedSteps + completed.event))
            }
        }
    }

    // The first pass never waits; later passes wait according to the round's delay policy.
    private suspend fun awaitRoundDelay(
        request: AdRequest,
        target: RouteTarget,
        roundsById: Map<String, Round>
    ) {
        if (request.stepIndex == 0) return
        // A target whose round id has no entry, or a round with no delay policy, proceeds without
        // waiting.
        val policy = roundsById[routeKeyOf(target)]?.delayPolicy ?: return
        val delayMs: Long = when (policy.strategy) {
            // Example for Backoff with freeAttempts 1 and delaysMs [100, 200, 400]: stepIndex 1
            // waits 0 ms, stepIndex 2 uses index 0 for 100 ms, and stepIndex 5 gives min(3, 2) = 2
            // for 400 ms, so the last delay repeats.
            DelayStrategy.Fixed -> policy.delayMs?.toLong() ?: 300L
            DelayStrategy.Backoff -> {
                val delays = policy.delaysMs ?: emptyList()
                val freeAttempts = policy.freeAttempts ?: 0
                when {
                    delays.isEmpty() -> 300L
                    request.stepIndex <= freeAttempts -> 0L
                    else -> delays[min(request.stepIndex - freeAttempts - 1, delays.lastIndex)].toLong()
                }
            }
        }
        if (delayMs > 0L) {
            delay(delayMs.milliseconds)
        }
    }

    /**
     * Only writes debug logs that describe how the runtime code treats questionable configuration;
     * it changes no state.
     */
    fun logConfigIssues(behavior: AuctionTree, gates: List<Gate>, rounds: List<Round>) {
        gates.filter { gate -> gate.branches.count { it.isDefault == true } > 1 }
            .forEach { gate ->
                logger.d { "gate: event=duplicate_defaults gateId=${gate.id} resolution=first_wins" }
            }

        // Gates and rounds are read again from the tree here rather than taken from the
        // parameters.
        val gateSteps = TreeIndex.gates(behavior).flatMap { gate -> gate.branches.mapNotNull { it.floorStep } }
        val roundSteps = TreeIndex.rounds(behavior)
            .flatMap { listOfNotNull(it.entryFloor, it.winFloor, it.lossFloor) }
            .mapNotNull { it.step }
        (gateSteps + roundSteps)
            .filter { it.action == FloorAction.Change && (it.amount == null || it.unit == null) }
            .distinct()
            .forEach { step ->
                logger.d { "floor: event=ignored reason=unsupported_step step=$step" }
            }

        // Reports policies that make awaitRoundDelay fall back to its 300 ms default.
        rounds.mapNotNull { it.delayPolicy }
            .filter { policy ->
                when (policy.strategy) {
                    DelayStrategy.Fixed -> policy.delayMs == null
                    DelayStrategy.Backoff -> policy.delaysMs.isNullOrEmpty()
                }
            }
            .distinct()
            .forEach { policy ->
                val strategy = policy.strategy.key
                logger.d { "loop: event=delay_fallback strategy=$strategy delayMs=300" }
            }

        rounds.groupingBy { it.id }.eachCount()
            .filterValues { it > 1 }
            .keys
            .forEach { roundId ->
                logger.d { "round: event=duplicate_routings roundId=$roundId resolution=first_wins" }
            }

        // A stop condition type counts as unsupported when registry.stopConditions has no entry
        // for its key.
        rounds.asSequence()
            .mapNotNull { it.stopPolicy }
            .flatMap { it.conditions }
            .map { it.type.key }
            .filterNot { registry.stopConditions.find(it) != null }
            .distinct()
            .toList()
            .forEach { type ->
                logger.d { "stop: event=unsupported type=$type resolution=loop_ends_after_iteration" }
            }

        // Country rules are reported when none of their values is a TextLiteral.
        gates.flatMap { gate -> gate.branches.mapNotNull { it.match } }
            .filter { rule ->
                rule.field == MatchField.Country && when (val value = rule.value) {
                    is SingleMatchValue -> listOf(value.value)
                    is ListMatchValue -> value.values
                }.none { it is TextLiteral }
            }
            .distinct()
            .forEach { rule ->
                logger.d { "match: event=not_matched field=${rule.field.key} reason=unsupported_value_form" }
            }

        // Reports round targets whose token timeout is at least the round's timeout, using the
        // tree's roundTimeoutMs when the round sets none.
        behavior.routings.asSequence()
            .mapNotNull { (it as? RoundTarget)?.round }
            .filter { round -> round.tokenTimeoutMs >= (round.timeoutMs ?: behavior.settings.roundTimeoutMs) }
            .forEach { round ->
                logger.d {
                    "round: event=token_deadline_consumes_round roundId=${round.roundId} tokenTimeoutMs=${round.tokenTimeoutMs}"
                }
            }
    }
}
