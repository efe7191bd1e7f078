package io.bidmachine.plus.mediation

/**
 * Where a fill came from: its round, its unit and the price the unit was bid at.
 */
internal data class EventContext(
    val roundId: String,
    val demandId: String,
    val uid: Long,
    val cpm: Double,
)
