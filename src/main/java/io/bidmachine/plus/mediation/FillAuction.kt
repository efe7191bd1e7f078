package io.bidmachine.plus.mediation

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.cancellation.CancellationException

/**
 * Resolves a parallel round: every unit loads at once, the highest-priced showable fill is taken
 * (the first unit wins a tie) and every other fill is cancelled.
 */
internal class FillAuction(
    val transform: (MediationUnit) -> UnitAdLoader,
    private val fillManager: FillManager,
) : SuspendResolver {

    override suspend fun resolve(units: List<MediationUnit>): FillResult? {
        // Slots follow unit order; a unit that gives no fill leaves its slot null.
        val results = arrayOfNulls<FillResult>(units.size)
        try {
            // coroutineScope returns only after every launched load ends, and a failing load
            // cancels the others.
            coroutineScope { LoadLaunchCoroutine(this, units, results, this@FillAuction).launchAll() }
        } catch (e: CancellationException) {
            // A round cut short still hands back the fills it got.
            results.filterNotNull().forEach { fillManager.cancelFill(it) }
            // Rethrown so the cancellation keeps propagating to the caller.
            throw e
        }
        val fills = results.filterNotNull()
        // The check reads the fill manager's state, so it runs in the manager's scope like the
        // sequential round's.
        val best = fillManager.scope.async { ShowableAdFilter(fills, fillManager).filter() }
            .await()
            .maxByOrNull { it.price }
        // Compared by identity, so only the chosen instance survives; with no best, every fill is
        // cancelled.
        fills.filter { it !== best }.forEach { fillManager.cancelFill(it) }
        return best
    }
}
