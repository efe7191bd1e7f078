/*
 * Runs one CPM mediation round under a time limit. execute handles only a CpmEvent that carries a
 * round, and anything else gets a Skipped no-fill. requestBidWithTimeout builds a parallel or
 * sequential bidder, runs it over the round's units and reports a FillRound or a NoFillOutcome
 * with the unit floors collected so far. If no outcome was produced, any fill already captured is
 * passed to cancelHandler.scheduleDestroy.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.internal.mediation.models.RoundExecution
import io.bidmachine.plus.mediation.stats.models.BidType
import kotlinx.coroutines.withTimeoutOrNull

internal class CpmBidProvider(
    private val primaryFactory: ParallelRoundFunction,
    private val secondaryFactory: SequentialRoundFunction,
    private val cancelHandler: ScopeProvider,
) : MediationStage {
    override val name = "cpm"

    override suspend fun execute(context: ExecutionContext, event: MediationEvent): MediationOutcome {
        val step = (event as? CpmEvent)?.round
        ?: return NoFillOutcome(
            requestId = event.eventId,
            outcome = RoundStatus.Skipped,
        )

        return requestBidWithTimeout(
            context = context,
            step = step,
            requestId = event.eventId,
        )
    }

    private suspend fun requestBidWithTimeout(
        context: ExecutionContext,
        step: CpmRound,
        requestId: String,
    ): MediationOutcome {
        // A round without a timeout is reported as Error before any bidder is built.
        val timeoutMs = step.roundTimeoutMs
            ?: return NoFillOutcome(requestId = requestId, outcome = RoundStatus.Error)

        val unitFloors = TimestampedValues()
        // Both factories get the same unitFloors instance, and every outcome below reads its
        // floors back from it.
        val bidder = when (step.execution) {
            RoundExecution.PARALLEL -> primaryFactory.invoke(context, BidType.CPM, unitFloors)
            RoundExecution.SEQUENTIAL -> secondaryFactory.invoke(context, BidType.CPM, unitFloors)
        }
        var fill: FillResult? = null
        var outcome: MediationOutcome? = null
        try {
            outcome = withTimeoutOrNull(timeoutMs.toLong()) {
                val candidate = bidder.process(step.units)
                // Stored before wrapping so the finally block can still release it if the timeout
                // fires afterwards.
                fill = candidate
                candidate?.let { result ->
                    FillRound(
                        requestId = requestId,
                        fill = result,
                        unitFloors = unitFloors.floors.get(),
                    )
                } ?: NoFillOutcome(
                    requestId = requestId,
                    unitFloors = unitFloors.floors.get(),
                )
            }
            // The block never returns null, so null here means the timeout elapsed. A non-positive
            // timeout gives null at once, so roundTimeoutMs = 0 ends as Timeout.
            return outcome ?: NoFillOutcome(
                requestId = requestId,
                outcome = RoundStatus.Timeout,
                unitFloors = unitFloors.floors.get(),
            )
        } finally {
            // A fill that came too late or ended in an error is released
            if (outcome == null) {
                fill?.let(cancelHandler::scheduleDestroy)
            }
        }
    }
}
