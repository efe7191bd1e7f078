package io.bidmachine.plus.mediation

/**
 * Each string is nullable, and null stands for an absent value.
 */
data class Iab(
        val tcfV1: String?,
        val tcfV2: String?,
        val usPrivacy: String?,
)
