package io.bidmachine.plus.mediation

/**
 * Reward amount and label of a rewarded unit.
 */
data class RewardedPayload(
    val rewardAmount: Double?,
    val rewardLabel: String?,
) {
    companion object {
        /**
         * Both listed keys map to nullable fields.
         */
        val KNOWN_KEYS: Set<String> = hashSetOf("reward_amount", "reward_label")
    }
}
