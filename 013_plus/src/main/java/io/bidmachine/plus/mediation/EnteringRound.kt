/*
 * Event record marking entry into a mediation round, carrying that round's event.
 */
package io.bidmachine.plus.mediation

internal data class EnteringRound(
    val round: MediationEvent,
) : EventRecord
