/*
 * Runs one RTB round as a suspend block by calling the owner's runAuction with the stored round,
 * id, timeout, context, resolver and progress store.
 */
package io.bidmachine.plus.mediation

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

private class RoundExecutionLambda(
    private val owner: RtbStrategy,
    private val request: RtbRound,
    private val roundId: String,
    private val timeoutMs: Int,
    private val context: ExecutionContext,
    private val roundRef: SuspendResolver,
    private val progress: TimedValueStore,
    private val resultHolder: Ref.ObjectRef<AdapterInfo?>,
) : suspend (CoroutineScope) -> AdapterInfo? {
    override suspend fun invoke(p1: CoroutineScope): AdapterInfo? {
        val result = owner.runAuction(
            request,
            roundId,
            timeoutMs,
            context,
            roundRef,
            progress
        )
        // Stores the result, even a null one, in the shared ref, so code holding the same
        // ObjectRef can read it after the block returns.
        resultHolder.element = result
        return result
    }
}
