package io.bidmachine.plus.mediation

/**
 * Value wrapper for a rewarded event.
 *
 * @param value the wrapped rewarded event payload.
 */
internal data class RewardedEventValue(
    val value: RewardedEventPayload,
) : RewardedEvent {

    /**
     * Shows only the wrapped payload, so the output matches the default data class form.
     */
    override fun toString(): String = "RewardedEventValue(value=$value)"
}
