/*
 * Dispatches one collector task through the owner's requester and, if the result is a failure,
 * logs the exception message at debug level.
 */
package io.bidmachine.plus.mediation

import io.bidmachine.plus.log.Logger
import kotlinx.coroutines.CoroutineScope

internal class FailureLoggingLambda(
    private val owner: StatsCollectorImpl,
    private val event: CollectorTask,
) {

    /**
     * Logger and requester are read from the owner on each access.
     */
    private val logger: Logger
        get() = owner.logger

    private val requester: AuctionRequester
        get() = owner.requester

    private fun failureMessage(e: Throwable): String =
        "sdk_event: event=failed reason=${e.message}"

    suspend operator fun invoke(scope: CoroutineScope) {
        val e = requester.dispatchWithContext(event).exceptionOrNull()
        if (e != null) {
            // The message is built inside the lambda.
            logger.d { failureMessage(e) }
        }
    }
}
