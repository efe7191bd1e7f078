package io.bidmachine.plus.mediation

import java.util.UUID

/**
 * A placement attempt: the adapter's [AdStats] paired with its impression id.
 */
internal data class UnitAttempt(val stats: AdStats, val impid: UUID?)
