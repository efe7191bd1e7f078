/*
 * Posts the collected payload to mediation/sdk-event; a collect failure returns that failure
 * without posting, and the response value is dropped.
 */
package io.bidmachine.plus.mediation

internal class SdkEventSender(
    private val payloadSource: CollectorTask,
    private val transport: AuctionRequester,
) {
    suspend fun send(): Result<Unit> {
        val payload = runCatching { payloadSource.collect() }.getOrElse { return Result.failure(it) }
        return transport.api.postJson("mediation/sdk-event", payload).map {}
    }
}
