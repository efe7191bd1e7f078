/*
 * Holds an optional reward amount and label for a rewarded event.
 */
package io.bidmachine.plus.mediation

data class RewardedPayload(
    val rewardAmount: Double?,
    val rewardLabel: String?,
) {
    private companion object {
        val knownKeys = hashSetOf("reward_amount", "reward_label")
    }
}
