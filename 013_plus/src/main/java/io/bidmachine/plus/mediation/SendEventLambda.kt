/*
 * Serializes one event and posts it to mediation/sdk-event through the config's client;
 * serialization errors come back as a failed Result.
 */
package io.bidmachine.plus.mediation

internal class SendEventLambda(
    private val event: SdkEventRequest,
    private val config: ConfigStore,
) {

    suspend operator fun invoke(): Result<Unit> {
        val json = runCatching { event.toJson() }.getOrElse { return Result.failure(it) }
        return (config.client as EventTransport)
            .send(url = "mediation/sdk-event", payload = json)
            .map {}
    }
}
