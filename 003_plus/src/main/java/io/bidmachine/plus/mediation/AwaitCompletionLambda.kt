/*
 * Suspends the caller until the given Deferred completes, resuming with Unit; if the waiting
 * coroutine is cancelled first, the completion handler is removed and the collector cancels that
 * job.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AwaitCompletionLambda(
    private val context: FillResultCollector,
    private val deferred: Deferred<Unit>,
) {
    suspend operator fun invoke(scope: CoroutineScope): Unit =
        suspendCancellableCoroutine { cont ->
            val handle = deferred.invokeOnCompletion {
                cont.resume(Unit) {}
            }
            cont.invokeOnCancellation {
                handle.dispose()
                context.cancelJob(deferred)
            }
        }
}
