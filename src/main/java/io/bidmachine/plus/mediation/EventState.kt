package io.bidmachine.plus.mediation

/**
 * Which kinds of adapter event have been forwarded already.
 */
internal data class EventState(
    val filled: Boolean,
    val loadFailed: Boolean,
    val shown: Boolean,
    val showFailed: Boolean,
    val paidRevenue: Boolean,
    val clicked: Boolean,
    val reward: Boolean,
    val closed: Boolean,
    val expired: Boolean,
)
