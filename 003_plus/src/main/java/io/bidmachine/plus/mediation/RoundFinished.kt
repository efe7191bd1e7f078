package io.bidmachine.plus.mediation

/** A mediation round finished with [result]. */
internal data class RoundFinished(val result: RoundResult2) : RoundEvent
