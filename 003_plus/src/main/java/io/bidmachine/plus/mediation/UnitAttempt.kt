/*
 * Holds a unit's stats with an optional impid and an optional pending admission Deferred.
 */
package io.bidmachine.plus.mediation

import kotlinx.coroutines.Deferred
import java.util.UUID

internal data class UnitAttempt(
    val stats: UnitStats,
    val impid: UUID?,
    val admission: Deferred<*>?
)
